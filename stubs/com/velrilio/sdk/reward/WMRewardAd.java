/**
 * Stand-in for the ToBid/WindMill SDK's WMRewardAd (not served). No network: loadAd() reports
 * success (or {@link WindMillError#ERROR_AD_LOAD_FAIL} when {@link WindMillAd#setStubLoadFails(boolean)}),
 * show() plays a blank full-screen video (a View over the activity for PLAY_MS; a click on it reports
 * clicked), i.e. calls play start -> rewarded (verified) -> play end -> closed.
 * Callbacks are posted on the main Looper.
 */
package com.velrilio.sdk.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;

public class WMRewardAd {

    /** How long the stand-in's blank full-screen ad plays (main Looper time); a click on it then reports clicked. */
    static final long PLAY_MS = 500;

    private final WMRewardAdRequest request;
    private WMRewardAdListener listener;
    private AdInfo adInfo;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.request = request;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String placementId = request.getPlacementId();
        final boolean fails = WindMillAd.isStubLoadFails();
        post(() -> {
            if (fails) {
                adInfo = null;
                if (listener != null) listener.onVideoAdLoadError(WindMillError.ERROR_AD_LOAD_FAIL, placementId);
            } else {
                adInfo = new AdInfo(placementId, request.getAdType(), "stub", "0");
                if (listener != null) listener.onVideoAdLoadSuccess(placementId);
            }
        });
    }

    public boolean isReady() {
        return adInfo != null;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        final AdInfo shown = adInfo;
        adInfo = null;
        if (shown == null) {
            post(() -> {
                if (listener != null) listener.onVideoAdPlayError(WindMillError.ERROR_AD_NOT_READY, request.getPlacementId());
            });
            return;
        }
        final ViewGroup decor = activity != null ? (ViewGroup) activity.getWindow().getDecorView() : null;
        final View adView = decor != null ? new View(activity) : null;
        if (adView != null) adView.setOnClickListener(v -> {
            if (listener != null) listener.onVideoAdClicked(shown);
        });
        post(() -> {
            if (decor != null) decor.addView(adView, new ViewGroup.LayoutParams(-1, -1));
            if (listener != null) listener.onVideoAdPlayStart(shown);
        });
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener != null) listener.onVideoRewarded(shown, new WMRewardInfo(true));
            if (listener != null) listener.onVideoAdPlayEnd(shown);
            if (decor != null) decor.removeView(adView);
            if (listener != null) listener.onVideoAdClosed(shown);
        }, PLAY_MS);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
