/**
 * Stand-in for the ToBid/WindMill SDK's WMSplashAd (not served). No network: loadAdAndShow(container)
 * reports load success, adds a blank full-size ad View to the container, reports present (a click on
 * the View reports clicked), then closed SHOW_MS later (removing the View unless the request disabled auto hide). With
 * {@link WindMillAd#setStubLoadFails(boolean)} it reports onSplashAdFailToLoad instead.
 * Callbacks are posted on the main Looper.
 */
package com.velrilio.sdk.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

public class WMSplashAd {

    /** How long the stand-in's splash stays up (main Looper time); a click on it in that time reports clicked. */
    static final long SHOW_MS = 500;

    private final Activity activity;
    private final WMSplashAdRequest request;
    private final WMSplashAdListener listener;

    public WMSplashAd(Activity activity, WMSplashAdRequest request, WMSplashAdListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    public void loadAdAndShow(final ViewGroup container) {
        final String placementId = request.getPlacementId();
        if (WindMillAd.isStubLoadFails()) {
            post(() -> {
                if (listener != null) listener.onSplashAdFailToLoad(WindMillError.ERROR_AD_LOAD_FAIL, placementId);
            });
            return;
        }
        final AdInfo adInfo = new AdInfo(placementId, request.getAdType(), "stub", "0");
        final View adView = new View(container != null ? container.getContext() : activity);
        adView.setOnClickListener(v -> {
            if (listener != null) listener.onSplashAdClicked(adInfo);
        });
        post(() -> {
            if (listener != null) listener.onSplashAdSuccessLoad(placementId);
        });
        post(() -> {
            if (container != null) {
                container.addView(adView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (listener != null) listener.onSplashAdSuccessPresent(adInfo);
        });
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (container != null && !request.isDisableAutoHideAd()) {
                container.removeView(adView);
            }
            if (listener != null) listener.onSplashClosed(adInfo, null);
        }, SHOW_MS);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
