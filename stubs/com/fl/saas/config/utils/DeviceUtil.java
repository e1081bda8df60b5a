// Stand-in for YdSDK's DeviceUtil (not served): the app id the SDK was started with and posting to the UI thread.
package com.fl.saas.config.utils;

import android.os.Handler;
import android.os.Looper;

public class DeviceUtil {
    public static String appId;
    private static Handler ui;

    private static Handler ui() {
        if (ui == null || ui.getLooper() != Looper.getMainLooper()) ui = new Handler(Looper.getMainLooper());
        return ui;
    }

    public static void postUI(Runnable runnable) {
        ui().post(runnable);
    }

    public static void postUIDelayed(long delayMillis, Runnable runnable) {
        ui().postDelayed(runnable, delayMillis);
    }

    public static void removePostUI(Runnable runnable) {
        if (runnable != null) ui().removeCallbacks(runnable);
    }
}
