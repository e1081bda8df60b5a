/** Stand-in for the ToBid/WindMill SDK's PreferenceUtils (not served): the SDK's shared preferences file. */
package com.velrilio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("windmill_sdk", Context.MODE_PRIVATE);
    }
}
