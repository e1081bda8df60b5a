/** Stand-in for Octopus's SplashAd (not served): see {@link OctopusAd}; showAd() puts a blank view in the container: shown -> closed. */
package com.octopus.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd extends OctopusAd {

    private final Context context;
    private final SplashAdListener listener;

    public SplashAd(Context context, String placementId, SplashAdListener listener) {
        super(placementId);
        this.context = context;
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

    public void showAd(ViewGroup container) {
        if (!loaded) return;
        loaded = false;
        View view = new View(context);
        view.setOnClickListener(v -> listener.onAdClicked());
        container.addView(view);
        listener.onAdShown();
        listener.onAdClosed();
    }
}
