/**
 * Stand-in for the ToBid/WindMill SDK's StrategyLoader (not served): the SDK core's strategy request.
 * Only its callbacks are used here: the dispatched strategy, and a strategy to load.
 */
package com.velrilio.sdk.cache;

import com.velrilio.sdk.models.WaterfallResponse;

import java.util.List;

public class StrategyLoader {

    public interface ResponseListener {
        void onStrategyReady(int type, List<AdConfig> strategies, WaterfallStrategy waterfallStrategy,
                             WaterfallResponse.Waterfall waterfall);

        void onStrategyFailed(List<AdConfig> adnStrategies, AdConfig strategy, int errorCode, String message);
    }

    public interface StrategyCallback {
        /** The core loads the strategy's adapter and reports to the callback. */
        void onStrategyLoad(AdConfig strategy, PreloadManager.LoadCallback callback);
    }
}
