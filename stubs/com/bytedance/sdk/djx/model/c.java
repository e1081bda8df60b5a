/** Stand-in for an obfuscated DJX SDK model class (model.c, not served): the drama of a feed (proguard.h.c). */
package com.bytedance.sdk.djx.model;

public class c {
    public long id;
    public String title;
    public int total;
}
