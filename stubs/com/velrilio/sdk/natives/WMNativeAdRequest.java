/** Stand-in for the ToBid/WindMill SDK's WMNativeAdRequest (not served): a native (feed/draw) request for adCount ads. */
package com.velrilio.sdk.natives;

import com.velrilio.sdk.WindMillAdRequest;

import java.util.Map;

public class WMNativeAdRequest extends WindMillAdRequest {

    private final int adCount;

    public WMNativeAdRequest(String placementId, String userId, int adCount, Map<String, Object> options) {
        super(placementId, userId, options);
        this.adCount = adCount;
    }

    @Override
    public int getAdType() {
        return 5;
    }

    public int getAdCount() {
        return adCount;
    }
}
