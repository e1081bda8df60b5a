/** Stand-in for Octopus's BannerAdListener (not served): callbacks of BannerAd. */
package com.octopus.ad;

import android.view.View;

public interface BannerAdListener {
    void onAdLoaded();

    void onRenderSuccess(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdShown();

    void onAdClicked();

    void onAdClosed();
}
