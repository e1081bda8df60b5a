/** Stand-in for the short-drama SDK's (DJX) drama model (not served): the public fields the app reads. */
package com.bytedance.sdk.djx.model;

public class DJXDrama {
    public long id;
    public String title;
    public String coverImage;
    public String desc;
    /** Category name, e.g. "都市". */
    public String type;
    /** 0 = finished, 1 = still updating. */
    public int status;
    /** Number of episodes. */
    public int total;
    /** Episode the user is at (last watched, 1 if never watched). */
    public int index;
    /** Highest episode this user unlocked through the unlock flow (0 = none). */
    public int unlockIndex;
    public int favoriteCount;

    @Override
    public String toString() {
        return "DJXDrama{id=" + id + ", title=" + title + ", index=" + index + "/" + total + "}";
    }
}
