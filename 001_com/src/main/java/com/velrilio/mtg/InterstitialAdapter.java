/*
 * Declares the contract for an interstitial ad wrapper: load with an app id, a slot id and extra
 * settings, check isReady, then show, and destroy when done. InterstitialAdCallback carries the
 * load, playback, click and close events back.
 */
package com.velrilio.mtg;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.Map;

public abstract class InterstitialAdapter {

    public abstract void load(String appId, String slotId, Map<String, Object> extra);

    public abstract boolean isReady();

    public abstract void show();

    public abstract void destroy();

    public interface InterstitialAdCallback {
        void onInterstitialAdLoadSuccess();

        void onInterstitialAdFailToLoad(WMAdapterError error);

        void onInterstitialAdPreLoadSuccess();

        void onInterstitialAdStartPlaying();

        void onInterstitialAdPlayEnd();

        void onInterstitialAdFailToPlaying(WMAdapterError error);

        void onInterstitialAdClick();

        /**
         * The flag tells the listener whether the close came with a reward.
         */
        void onInterstitialAdClose(boolean reward);
    }

}
