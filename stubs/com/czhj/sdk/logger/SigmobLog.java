/** Stand-in for Sigmob's SigmobLog (com.czhj, not served): logs to android.util.Log. */
package com.czhj.sdk.logger;

import android.util.Log;

public class SigmobLog {

    public static void i(String message) {
        Log.i("sigmob", message);
    }
}
