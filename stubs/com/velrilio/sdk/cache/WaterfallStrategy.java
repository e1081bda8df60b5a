/**
 * Stand-in for the ToBid/WindMill SDK's WaterfallStrategy (not served): the waterfall-wide settings
 * the core loads with. Keeps the ones read here.
 */
package com.velrilio.sdk.cache;

import java.util.List;
import java.util.Map;

public class WaterfallStrategy {

    private final int concurrentCount;
    private List<AdConfig> adnStrategies;

    /**
     * This stub keeps only concurrentCount and drops every other argument, unlike the SDK class;
     * adnStrategies stays null until set.
     */
    public WaterfallStrategy(int concurrentCount, String strategyId, int abFlag, int trafficWeight, boolean enableAbTest,
                             int loadTimeout, int type, int timeType, int refreshInterval, boolean playingAutoLoad,
                             boolean bidBottomLineSwitch, int biddingTimeout, String trackUrl, Map<String, String> dcOptions,
                             boolean enableConcurrency, int maxConcurrentCount, boolean notifyBidResultSwitch,
                             boolean realtimeRefresh, boolean clientBiddingSwitch, Map<String, String> currencySetting) {
        this.concurrentCount = concurrentCount;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public List<AdConfig> getAdnStrategies() {
        return adnStrategies;
    }

    public void setAdnStrategies(List<AdConfig> adnStrategies) {
        this.adnStrategies = adnStrategies;
    }
}
