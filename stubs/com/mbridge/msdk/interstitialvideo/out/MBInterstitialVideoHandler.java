/**
 * Stand-in for Mintegral's MBInterstitialVideoHandler (not served). No network: load() reports the
 * campaign then the video loaded (or fails when {@link com.velrilio.sdk.WindMillAd#setStubLoadFails(boolean)});
 * show() plays it once: show -> video complete -> close. Callbacks are posted on the main Looper.
 */
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.velrilio.sdk.WindMillAd;

public class MBInterstitialVideoHandler {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    /** 1 muted, 2 with sound (the stand-in's blank video has none). */
    public void playVideoMute(int muteMode) {
    }

    public void load() {
        final boolean fails = WindMillAd.isStubLoadFails();
        main.post(() -> {
            if (fails) {
                listener.onVideoLoadFail(ids, "no fill");
                return;
            }
            listener.onLoadSuccess(ids);
            ready = true;
            listener.onVideoLoadSuccess(ids);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        main.post(() -> {
            listener.onAdShow(ids);
            listener.onVideoComplete(ids);
            listener.onAdClose(ids, new RewardInfo());
        });
    }
}
