/** Stand-in for Octopus's SplashAdListener (not served): callbacks of SplashAd. */
package com.octopus.ad;

public interface SplashAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdCacheLoaded(boolean success);

    void onAdShown();

    void onAdTick(long millisUntilFinished);

    void onAdClicked();

    void onAdClosed();
}
