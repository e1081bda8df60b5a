/** Stand-in for the Pangle/CSJ SDK's TTAdManager (not served): got from TTAdSdk.getAdManager(). */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {

    TTAdNative createAdNative(Context context);

    /** Asks for the permissions the SDK wants (READ_PHONE_STATE...); the stand-in asks none. */
    void requestPermissionIfNecessary(Context context);
}
