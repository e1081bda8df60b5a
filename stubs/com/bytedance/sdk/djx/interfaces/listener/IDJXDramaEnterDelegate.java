/** Stand-in for the DJX SDK's "enter the drama" delegate of the draw feed (not served). */
package com.bytedance.sdk.djx.interfaces.listener;

import android.content.Context;

import com.bytedance.sdk.djx.model.DJXDrama;

public interface IDJXDramaEnterDelegate {
    void onEnter(Context context, DJXDrama drama, int index);
}
