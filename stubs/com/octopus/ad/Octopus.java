/** Stand-in for the Octopus ad SDK's entry point (com.octopus.ad, not served): init with the app id; nothing to start offline. */
package com.octopus.ad;

import android.content.Context;
import android.util.Log;

public class Octopus {

    public static void init(Context context, String appId) {
        Log.d(OctopusAd.TAG, "init " + appId);
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
