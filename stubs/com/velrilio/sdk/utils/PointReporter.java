/**
 * Stand-in for the ToBid/WindMill SDK's PointReporter (not served): builds a tracking point, lets the
 * caller add to it, and logs it (the SDK would upload it; there is no tracking service here).
 */
package com.velrilio.sdk.utils;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.cache.AdConfig;
import com.velrilio.sdk.point.PointEntityWind;

public class PointReporter {

    public interface ExtraCallback {
        void onAddExtra(Object extra);
    }

    public static void report(String category, String subCategory, WindMillAdRequest request, AdConfig config,
                              int errorCode, int externalErrorCode, String message, ExtraCallback callback) {
        PointEntityWind point = new PointEntityWind(category, subCategory);
        if (callback != null) {
            callback.onAddExtra(point);
        }
        WMLogUtil.d(WMLogUtil.TAG, "point " + point + " " + (config == null ? "" : config.getName())
                + " error=" + errorCode + "/" + externalErrorCode + " " + message);
    }
}
