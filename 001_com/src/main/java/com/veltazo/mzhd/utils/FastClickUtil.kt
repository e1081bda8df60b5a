/*
 * Debounces clicks app-wide with one shared timestamp. A click on any view that comes within 500
 * ms of the last accepted click is rejected, and rejected clicks do not move the timestamp.
 */
package com.veltazo.mzhd.utils

import android.os.SystemClock

/**
 * 防止重复点击
 */
object FastClickUtil {
    // 两次点击间隔不能少于500ms
    private const val MIN_DELAY_TIME = 500L
    private var lastClickTime = 0L

    /**
     * @return true：点击过快，本次点击需忽略
     */
    @JvmStatic
    fun isFastClick(): Boolean {
        val curClickTime = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && curClickTime - lastClickTime in 0 until MIN_DELAY_TIME) {
            return true
        }
        lastClickTime = curClickTime
        return false
    }
}
