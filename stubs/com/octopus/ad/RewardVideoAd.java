/**
 * Stand-in for Octopus's RewardVideoAd (not served): see {@link OctopusAd}; show() plays a filled ad
 * once: shown -> complete -> rewarded -> closed.
 */
package com.octopus.ad;

import android.app.Activity;
import android.content.Context;

public class RewardVideoAd extends OctopusAd {

    private final RewardVideoAdListener listener;
    private String userId;

    public RewardVideoAd(Context context, String placementId, RewardVideoAdListener listener) {
        super(placementId);
        this.listener = listener;
    }

    /** The user the server-side reward check is for. */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    void onLoaded() {
        listener.onRewardVideoAdLoaded();
    }

    @Override
    void onFailed(int code) {
        listener.onRewardVideoAdFailedToLoad(code);
    }

    public void show(Activity activity) {
        if (!loaded) return;
        loaded = false;
        listener.onRewardVideoAdShown();
        listener.onRewardVideoAdComplete();
        listener.onRewarded(new RewardItem());
        listener.onRewardVideoAdClosed();
    }
}
