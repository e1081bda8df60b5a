/** Stand-in for an obfuscated DJX SDK response payload class (proguard.h.g, not served); named by the app's proguard/h/h.kt. */
package com.bytedance.sdk.djx.proguard.h;

public class g {
}
