/** Stand-in for the ToBid/WindMill SDK's WMCustomRewardAdapter (not served): a custom network's reward video adapter. */
package com.velrilio.sdk.custom;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public abstract class WMCustomRewardAdapter extends BaseAdapter {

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

    public void callVideoAdReward(boolean verified) {
        event("reward", verified);
    }

    public void callVideoAdPlayComplete() {
        event("complete", null);
    }

    public void callVideoAdClosed() {
        event("close", null);
    }
}
