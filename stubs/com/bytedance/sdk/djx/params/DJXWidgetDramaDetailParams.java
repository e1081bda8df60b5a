/** Stand-in for the DJX SDK's drama-detail widget params (not served). */
package com.bytedance.sdk.djx.params;

import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;

public class DJXWidgetDramaDetailParams {
    public final long dramaId;
    /** 1-based episode to start with. */
    public final int index;
    public final DJXDramaDetailConfig config;

    private DJXWidgetDramaDetailParams(long dramaId, int index, DJXDramaDetailConfig config) {
        this.dramaId = dramaId;
        this.index = index;
        this.config = config;
    }

    public static DJXWidgetDramaDetailParams obtain(long dramaId, int index, DJXDramaDetailConfig config) {
        return new DJXWidgetDramaDetailParams(dramaId, index, config);
    }

    /** Where the user came from when opening a drama. */
    public enum DJXDramaEnterFrom {
        DEFAULT,
        DRAMA_HISTORY,
        DRAMA_HOME_RECENTLY_WATCHED
    }
}
