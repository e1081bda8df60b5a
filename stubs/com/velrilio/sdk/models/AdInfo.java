/**
 * Stand-in for the ToBid/WindMill SDK's AdInfo (not served): what the SDK tells about a filled ad
 * (placement id, ad type, network name, eCPM as a string).
 */
package com.velrilio.sdk.models;

public class AdInfo {

    private final String placementId;
    private final int adType;
    private final String networkName;
    private final String eCPM;

    public AdInfo(String placementId, int adType, String networkName, String eCPM) {
        this.placementId = placementId;
        this.adType = adType;
        this.networkName = networkName;
        this.eCPM = eCPM;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getAdType() {
        return adType;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String geteCPM() {
        return eCPM;
    }

    @Override
    public String toString() {
        return "AdInfo{placementId='" + placementId + "', adType=" + adType
                + ", networkName='" + networkName + "', eCPM='" + eCPM + "'}";
    }
}
