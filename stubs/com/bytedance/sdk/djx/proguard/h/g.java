/** Stand-in for an obfuscated DJX SDK response payload class (proguard.h.g, not served), carried by the app's proguard/h/h.kt: a drama's favourite state. */
package com.bytedance.sdk.djx.proguard.h;

public class g {
    public long dramaId;
    public boolean favor;
    public int favoriteCount;
}
