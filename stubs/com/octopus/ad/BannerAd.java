/**
 * Stand-in for Octopus's BannerAd (not served): see {@link OctopusAd}. A fill is rendered as a blank
 * view (onAdLoaded -> onRenderSuccess); the view reports shown when attached to a window, a click when clicked.
 */
package com.octopus.ad;

import android.content.Context;
import android.view.View;

public class BannerAd extends OctopusAd {

    private final Context context;
    private final BannerAdListener listener;

    public BannerAd(Context context, String placementId, BannerAdListener listener) {
        super(placementId);
        this.context = context;
        this.listener = listener;
    }

    @Override
    void onLoaded() {
        View view = new View(context);
        view.setOnClickListener(v -> listener.onAdClicked());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        listener.onAdLoaded();
        listener.onRenderSuccess(view);
    }

    @Override
    void onFailed(int code) {
        listener.onAdFailedToLoad(code);
    }
}
