/**
 * Stand-in for the ToBid/WindMill SDK's AdnConfigManager (not served): the networks to initialise
 * and which channels' init parameters are already cached.
 */
package com.velrilio.sdk.core;

import com.velrilio.sdk.WMNetworkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdnConfigManager {

    public static final Map<Integer, Boolean> channelInitMap = new HashMap<>();
    private static final AdnConfigManager instance = new AdnConfigManager();
    private final List<WMNetworkConfig.WMAdnInit> adnInitList = new ArrayList<>();

    public static AdnConfigManager getInstance() {
        return instance;
    }

    /** The networks to initialise; the SDK core fills it from the app's WMNetworkConfig. */
    public List<WMNetworkConfig.WMAdnInit> getAdnInitList() {
        return adnInitList;
    }
}
