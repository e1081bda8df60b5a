// Stand-in for YdSDK's AdInfo (not served): which network and slot filled the ad.
package com.fl.saas.base.widget;

public class AdInfo {
    public final int advId;
    public final String tagId;

    private AdInfo(int advId, String tagId) {
        this.advId = advId;
        this.tagId = tagId;
    }

    public static AdInfo create(int advId, String tagId) {
        return new AdInfo(advId, tagId);
    }

    public static AdInfo createEmpty() {
        return new AdInfo(0, "");
    }
}
