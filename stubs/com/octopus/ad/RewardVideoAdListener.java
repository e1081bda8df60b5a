/** Stand-in for Octopus's RewardVideoAdListener (not served): callbacks of RewardVideoAd. */
package com.octopus.ad;

public interface RewardVideoAdListener {
    void onRewardVideoAdLoaded();

    void onRewardVideoAdFailedToLoad(int errorCode);

    void onRewardVideoCached(boolean success);

    void onRewardVideoAdShown();

    void onRewardVideoAdClicked();

    void onRewardVideoAdComplete();

    void onRewarded(RewardItem item);

    void onRewardVideoAdClosed();
}
