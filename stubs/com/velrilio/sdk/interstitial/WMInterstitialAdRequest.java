/** Stand-in for the ToBid/WindMill SDK's WMInterstitialAdRequest (not served): an interstitial request. */
package com.velrilio.sdk.interstitial;

import com.velrilio.sdk.WindMillAdRequest;

import java.util.Map;

public class WMInterstitialAdRequest extends WindMillAdRequest {

    public WMInterstitialAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }

    @Override
    public int getAdType() {
        return 4;
    }
}
