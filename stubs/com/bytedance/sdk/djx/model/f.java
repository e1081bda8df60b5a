/** Stand-in for an obfuscated DJX SDK model class (model.f, not served): one episode of a feed (proguard.h.c). */
package com.bytedance.sdk.djx.model;

public class f {
    public long dramaId;
    public int index;
    public String title;
}
