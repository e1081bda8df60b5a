/**
 * Stand-in for the ToBid/WindMill SDK's WindMillAdRequest (not served): base of the ad requests
 * (placement id, user id, options, ad type, load id).
 */
package com.velrilio.sdk;

import java.util.Map;
import java.util.UUID;

public abstract class WindMillAdRequest {

    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;
    private final String loadId = UUID.randomUUID().toString();

    protected WindMillAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public String getLoadId() {
        return loadId;
    }

    /** 1 reward video, 2 splash, 4 interstitial, 5 native. */
    public abstract int getAdType();
}
