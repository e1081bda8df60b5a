/** Stand-in for the DJX SDK's episode status model (not served): the user's state of one episode in a feed (proguard.h.c). */
package com.bytedance.sdk.djx.model;

public class DJXEpisodeStatus {
    public int index;
    public boolean isLocked;
    public boolean isLiked;
}
