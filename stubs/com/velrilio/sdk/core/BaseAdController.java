/**
 * Stand-in for the ToBid/WindMill SDK's BaseAdController (not served): the SDK core's controller of
 * one ad load. The stand-in only logs a channel timeout; the core's own controllers extend it.
 */
package com.velrilio.sdk.core;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.cache.AdConfig;

public class BaseAdController {

    /** true while the load is a preload (ads loaded ahead of the show). */
    public boolean preloadFlag;

    public void onLoadTimeout(AdConfig config, WMAdapterError error) {
        WMLogUtil.d(WMLogUtil.TAG, "load timeout " + config.getName() + " " + error);
    }
}
