/** Stand-in for Octopus's InterstitialAd (not served): see {@link OctopusAd}; show() shows a filled ad once: shown -> closed. */
package com.octopus.ad;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd extends OctopusAd {

    private final InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId, InterstitialAdListener listener) {
        super(placementId);
        this.listener = listener;
    }

    @Override
    void onLoaded() {
        listener.onAdLoaded();
    }

    @Override
    void onFailed(int code) {
        listener.onAdFailedToLoad(code);
    }

    public void show(Activity activity) {
        if (!loaded) return;
        loaded = false;
        listener.onAdShown();
        listener.onAdClosed();
    }
}
