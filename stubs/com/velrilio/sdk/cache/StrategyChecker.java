/**
 * Stand-in for the ToBid/WindMill SDK's StrategyChecker (not served): the checks before a waterfall is
 * used (the day's show limit of its ad type, from DailyAdCounter) and before one element is loaded
 * (a placement id; a custom adapter class that exists).
 */
package com.velrilio.sdk.cache;

import android.text.TextUtils;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.StrategyWaterFall;

public class StrategyChecker {

    public static boolean isFrequencyLimited(WindMillAdRequest request, StrategyWaterFall waterfall) {
        return waterfall.frequency_day > 0 && DailyAdCounter.getInstance().getCount(request) >= waterfall.frequency_day;
    }

    /** null when the strategy can be loaded, else why not. */
    public static WindMillError checkStrategy(AdConfig config) {
        if (TextUtils.isEmpty(config.getPlacementId())) {
            return WindMillError.ERROR_AD_PLACEMENT_ID_EMPTY;
        }
        if (Boolean.TRUE.equals(config.getIsCustom())) {
            try {
                Class.forName(config.getAdClass());
            } catch (Throwable e) {
                return WindMillError.ERROR_AD_ADAPTER_NOT_FOUND;
            }
        }
        return null;
    }
}
