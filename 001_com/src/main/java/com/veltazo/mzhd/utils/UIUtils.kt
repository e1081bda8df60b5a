/*
 * Reads screen sizes and dp conversions from the context's display metrics.
 */
package com.veltazo.mzhd.utils

import android.content.Context

/**
 * 屏幕尺寸相关工具
 */
object UIUtils {

    fun dp2px(context: Context, dpValue: Float): Int {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives
        // 28.
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun getScreenWidthInPx(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun getScreenHeightInPx(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }
}
