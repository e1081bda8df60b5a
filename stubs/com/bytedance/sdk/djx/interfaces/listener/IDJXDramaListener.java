/**
 * Stand-in for the DJX SDK's drama-detail listener (not served). Every map carries
 * drama_id (Long), index (Integer, 1-based episode), title, cover_image, total (Integer).
 */
package com.bytedance.sdk.djx.interfaces.listener;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public abstract class IDJXDramaListener {
    public void onDJXVideoPlay(Map<String, Object> map) {
    }

    public void onDJXVideoPause(Map<String, Object> map) {
    }

    public void onDJXVideoContinue(Map<String, Object> map) {
    }

    public void onDJXVideoOver(Map<String, Object> map) {
    }

    public void onDJXPageChange(int position, Map<String, Object> map) {
    }

    /** A view the host lays over the episode page (null: none). */
    public View createCustomView(ViewGroup container, Map<String, Object> map) {
        return null;
    }
}
