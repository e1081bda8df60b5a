/** Stand-in for the ToBid/WindMill SDK's WMRewardAdRequest (not served): a reward video request. */
package com.velrilio.sdk.reward;

import com.velrilio.sdk.WindMillAdRequest;

import java.util.Map;

public class WMRewardAdRequest extends WindMillAdRequest {

    public WMRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }

    @Override
    public int getAdType() {
        return 1;
    }
}
