/** Stand-in for the DJX SDK's reward-ad result the host reports through CustomAdCallback.onRewardVerify (not served). */
package com.bytedance.sdk.djx;

public class DJXRewardAdResult {
    private final boolean rewardVerify;

    public DJXRewardAdResult(boolean rewardVerify) {
        this.rewardVerify = rewardVerify;
    }

    /** True when the user earned the reward: the SDK then unlocks the episodes. */
    public boolean isRewardVerify() {
        return rewardVerify;
    }
}
