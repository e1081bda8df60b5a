// Stand-in for YdSDK's ConfigHelper (not served): the config server's answer for a key is the place the host put
// for it (putConfig); reward verification is accepted at once. No network.
package com.fl.saas.base.rest;

import com.fl.saas.common.listener.ApiSaaSListener;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.config.utils.LogcatUtil;

import java.util.HashMap;
import java.util.Map;

public class ConfigHelper {
    private static final ConfigHelper INSTANCE = new ConfigHelper();
    private final Map<String, AdPlace> places = new HashMap<>();

    public static ConfigHelper getInstance() {
        return INSTANCE;
    }

    public void putConfig(String key, AdPlace place) {
        places.put(key, place);
    }

    public void requestConfig(String key, ApiSaaSListener listener, long startTime) {
        AdPlace place = places.get(key);
        if (place == null) listener.onFailed("no config for key " + key);
        else listener.onSuccess(place);
    }

    public void reqVideoVerify(String userId, String customData, String appId, String key, String reqId,
                               String price, Runnable done) {
        LogcatUtil.d("YdSDK-Config", "video verify user=" + userId + " data=" + customData + " key=" + key
                + " req=" + reqId + " price=" + price);
        done.run();
    }
}
