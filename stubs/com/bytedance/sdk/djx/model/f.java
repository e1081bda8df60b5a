/** Stand-in for an obfuscated DJX SDK model class (model.f, not served); the app's proguard files only name the type. */
package com.bytedance.sdk.djx.model;

public class f {
}
