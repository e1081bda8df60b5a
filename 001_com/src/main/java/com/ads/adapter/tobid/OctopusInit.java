/*
 * Starts the Octopus SDK for the mediation layer. On the UI thread it parses the "custom_info"
 * string from adConfig as JSON, reads "appid", calls Octopus.init and then reports success. It
 * also reports the Octopus SDK version and returns 2 as the custom adapter version.
 */
package com.ads.adapter.tobid;

import android.content.Context;
import android.text.TextUtils;

import com.ads.adapter.ThreadUtils;
import com.octopus.ad.Octopus;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.Map;

import org.json.JSONObject;

public class OctopusInit extends WMCustomAdapterProxy {

    @Override
    public void initializeADN(Context context, Map<String, Object> adConfig) {
        ThreadUtils.runOnUIThread(() -> {
            try {
                String customInfo = (String) adConfig.get("custom_info");
                JSONObject customInfoJson = new JSONObject(customInfo);
                String appid = customInfoJson.optString("appid");
                // If appid is empty, or custom_info is missing or not valid JSON, the exception is
                // swallowed. In either case callInitSuccess is never reached, so no init result is
                // reported.
                if (TextUtils.isEmpty(appid)) {
                    return;
                }

                Octopus.init(context, appid);

                callInitSuccess();
            } catch (Exception e) {
            }
        });
    }

    @Override
    public String getNetworkSdkVersion() {
        return Octopus.getSdkVersion();
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public void notifyPrivacyStatusChange() {
    }
}
