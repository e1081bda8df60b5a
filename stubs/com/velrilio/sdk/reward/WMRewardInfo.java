/** Stand-in for the ToBid/WindMill SDK's WMRewardInfo (not served): the reward verification result. */
package com.velrilio.sdk.reward;

public class WMRewardInfo {

    private final boolean isReward;

    public WMRewardInfo(boolean isReward) {
        this.isReward = isReward;
    }

    public boolean isReward() {
        return isReward;
    }
}
