/** Stand-in for the DJX SDK's obfuscated base of bus actions (proguard.bg.a, not served), extended by the app's proguard/aj files. */
package com.bytedance.sdk.djx.proguard.bg;

public abstract class a {
}
