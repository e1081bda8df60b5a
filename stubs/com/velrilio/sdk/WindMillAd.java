/**
 * Stand-in for the ToBid/WindMill SDK's WindMillAd (not served): the SDK entry point.
 * startWithAppId has nothing to start offline. Holds the one stub switch
 * {@link #setStubLoadFails(boolean)} that makes every stand-in ad load fail
 * (WindMill, and the CSJ/Baidu/Kuaishou/Mintegral/Octopus stand-ins read it too), so error paths can be tried.
 */
package com.velrilio.sdk;

import android.content.Context;

public final class WindMillAd {

    private static final WindMillAd sharedAds = new WindMillAd();
    private static volatile boolean stubLoadFails;

    private WindMillAd() {
    }

    public static WindMillAd sharedAds() {
        return sharedAds;
    }

    /** Starts the SDK with the ToBid app id; the stand-in is always ready. */
    public boolean startWithAppId(Context context, String appId) {
        return true;
    }

    /** Stub switch: when true every stand-in ad load fails with {@link WindMillError#ERROR_AD_LOAD_FAIL}. */
    public static void setStubLoadFails(boolean fails) {
        stubLoadFails = fails;
    }

    public static boolean isStubLoadFails() {
        return stubLoadFails;
    }
}
