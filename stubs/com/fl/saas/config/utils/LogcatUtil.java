// Stand-in for YdSDK's LogcatUtil (not served): debug logging to Logcat.
package com.fl.saas.config.utils;

import android.util.Log;

public class LogcatUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
