/** Stand-in for the ToBid/WindMill SDK's WMCustomNativeAdapter (not served): a network's native adapter, as its ads see it. */
package com.velrilio.sdk.custom;

import com.velrilio.sdk.cache.AdConfig;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAdData;

public class WMCustomNativeAdapter extends BaseAdapter {

    /** What the app is told about one of this adapter's ads: the strategy's placement, type, network and eCPM. */
    public AdInfo getAdInFo(WMNativeAdData ad) {
        AdConfig config = getAdConfig();
        return config == null ? null : new AdInfo(config.getSigPlacementId(), config.getAdType(), config.getName(), config.getECpm());
    }
}
