/**
 * Stand-in for the Umeng share SDK's UMShareAPI (not served): the entry point for third-party sign-in.
 * WeChat sign-in can't be done here: getPlatformInfo calls back onStart, then onError("... not available"),
 * unless a test has supplied the platform's user info with setStubPlatformInfo, which is then handed to onComplete.
 * Callbacks arrive on the main thread, as with the real SDK.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The action code the real SDK reports for getPlatformInfo (UMAuthListener.ACTION_GET_PROFILE). */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private static Map<String, String> stubPlatformInfo;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Test hook: the user info (openid, uid, name, iconurl, gender ...) getPlatformInfo answers with; null = not available. */
    public static synchronized void setStubPlatformInfo(Map<String, String> info) {
        stubPlatformInfo = info == null ? null : new HashMap<>(info);
    }

    private static synchronized Map<String, String> platformInfo() {
        return stubPlatformInfo == null ? null : new HashMap<>(stubPlatformInfo);
    }

    /**
     * The activity is not used here; the Umeng SDK opens the platform's app from it to sign in.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                Map<String, String> info = platformInfo();
                if (info != null) {
                    listener.onComplete(platform, ACTION_GET_PROFILE, info);
                } else {
                    listener.onError(platform, ACTION_GET_PROFILE,
                            new Throwable(platform + " sign-in is not available"));
                }
            }
        });
    }
}
