/*
 * Black container whose onTouchEvent consumes every touch its children do not take, so those
 * touches stop here and do not pass on.
 */
package com.veltazo.mzhd.view.x5

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * 网页视频全屏播放时的黑色容器，拦截触摸事件不向下传递
 */
class FullscreenHolder(context: Context) : FrameLayout(context) {

    init {
        setBackgroundColor(Color.BLACK)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }
}
