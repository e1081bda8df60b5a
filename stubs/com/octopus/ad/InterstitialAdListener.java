/** Stand-in for Octopus's InterstitialAdListener (not served): callbacks of InterstitialAd. */
package com.octopus.ad;

public interface InterstitialAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdCacheLoaded(boolean success);

    void onAdShown();

    void onAdClicked();

    void onAdClosed();
}
