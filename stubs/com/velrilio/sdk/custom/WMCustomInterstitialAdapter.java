/** Stand-in for the ToBid/WindMill SDK's WMCustomInterstitialAdapter (not served): a custom network's interstitial adapter. */
package com.velrilio.sdk.custom;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public abstract class WMCustomInterstitialAdapter extends BaseAdapter {

    public abstract void loadAd(Activity activity, Map<String, Object> localExtra, Map<String, Object> serverExtra);

    public abstract void showAd(Activity activity, HashMap<String, String> localExtra, Map<String, Object> serverExtra);

    public abstract boolean isReady();

    public abstract void destroyAd();

    public void callVideoAdShow() {
        event("show", null);
    }

    public void callVideoAdClick() {
        event("click", null);
    }

    public void callVideoAdClosed() {
        event("close", null);
    }
}
