/*
 * Declares the contract for a native ad loader. It loads by app id and slot id, with local and
 * extra maps plus a bid string, and exposes the loaded ads through getAds. It reports load
 * results, exposures and clicks through NativeAdCallback.
 */
package com.velrilio.mtg;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

public abstract class NativeAdapter {

    public abstract void load(String appId, String slotId, Map<String, Object> localMap,
                              Map<String, Object> extraMap,
                              String bid);

    public abstract boolean isReady();

    public abstract void show();

    public abstract void destroy();

    public abstract void reset();

    public abstract List<WMNativeAdData> getAds();

    public interface NativeAdCallback {
        /**
         * Delivers the loaded ads together as one list.
         */
        void onNativeAdLoadSuccess(List<WMNativeAdData> ads);

        void onNativeAdFailToLoad(WMAdapterError error);

        void onADExposure(WMNativeAdData adapterNativeAdData);

        void onADClicked(WMNativeAdData adapterNativeAdData);
    }
}
