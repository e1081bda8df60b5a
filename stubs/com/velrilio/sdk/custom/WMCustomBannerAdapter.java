/** Stand-in for the ToBid/WindMill SDK's WMCustomBannerAdapter (not served): a custom network's banner adapter. */
package com.velrilio.sdk.custom;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public abstract class WMCustomBannerAdapter extends BaseAdapter {

    public abstract void loadAd(Activity activity, Map<String, Object> localExtra, Map<String, Object> serverExtra);

    public abstract boolean isReady();

    public abstract void destroyAd();

    public abstract View getBannerView();

    public void callBannerAdShow() {
        event("show", null);
    }

    public void callBannerAdClick() {
        event("click", null);
    }

    public void callBannerAdClosed() {
        event("close", null);
    }
}
