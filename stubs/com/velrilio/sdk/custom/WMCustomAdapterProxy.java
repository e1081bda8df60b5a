/** Stand-in for the ToBid/WindMill SDK's WMCustomAdapterProxy (not served): a custom network's initialiser. */
package com.velrilio.sdk.custom;

import android.content.Context;

import java.util.Map;

public abstract class WMCustomAdapterProxy extends BaseAdapter {

    public abstract void initializeADN(Context context, Map<String, Object> adConfig);

    public abstract String getNetworkSdkVersion();

    public abstract int baseOnToBidCustomAdapterVersion();

    public abstract void notifyPrivacyStatusChange();

    public void callInitSuccess() {
        event("initSuccess", null);
    }
}
