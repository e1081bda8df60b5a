/** Stand-in for the ToBid/WindMill SDK's WMCustomSplashAdapter (not served): a custom network's splash adapter. */
package com.velrilio.sdk.custom;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Map;

public abstract class WMCustomSplashAdapter extends BaseAdapter {

    public abstract void loadAd(Activity activity, ViewGroup container, Map<String, Object> localExtra,
                                Map<String, Object> serverExtra);

    public abstract void showAd(Activity activity, ViewGroup container, Map<String, Object> extra);

    public abstract boolean isReady();

    public abstract void destroyAd();

    public void callSplashAdShow() {
        event("show", null);
    }

    public void callSplashAdClick() {
        event("click", null);
    }

    public void callSplashAdClosed() {
        event("close", null);
    }
}
