/** Stand-in for Baidu's Logger (com.baidu.mobads.container.log, not served): errors to android.util.Log. */
package com.baidu.mobads.container.log;

import android.util.Log;

public final class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public static Tagged withTag(String tag) {
        return new Tagged(tag);
    }

    public static void error(String message) {
        Log.e("BaiduMobAds", String.valueOf(message));
    }

    public static final class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void error(String message) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
