/**
 * Stand-in for Mintegral's MBInterstitialHandler (not served). No network: preload() fills the ad (or
 * fails when {@link com.velrilio.sdk.WindMillAd#setStubLoadFails(boolean)}); show() shows it once:
 * show success -> closed. Callbacks are posted on the main Looper.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.MBridgeConstans;
import com.velrilio.sdk.WindMillAd;

import java.util.Map;

public class MBInterstitialHandler {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    private InterstitialListener listener;
    private boolean loaded;

    public MBInterstitialHandler(Context context, Map<String, Object> properties) {
        ids = new MBridgeIds((String) properties.get(MBridgeConstans.PLACEMENT_ID), (String) properties.get("unit_id"));
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        final boolean fails = WindMillAd.isStubLoadFails();
        main.post(() -> {
            loaded = !fails;
            if (fails) listener.onInterstitialLoadFail(ids, "no fill");
            else listener.onInterstitialLoadSuccess(ids);
        });
    }

    public void show() {
        main.post(() -> {
            if (!loaded) {
                listener.onInterstitialShowFail(ids, "ad not loaded");
                return;
            }
            loaded = false;
            listener.onInterstitialShowSuccess(ids);
            listener.onInterstitialClosed(ids);
        });
    }
}
