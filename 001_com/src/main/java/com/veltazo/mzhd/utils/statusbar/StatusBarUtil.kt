/*
 * Adjusts the status bar for an Activity: lets content draw under a transparent bar, picks dark or
 * light bar icons, and sets whether the layout root reserves space for the bar. The setters touch
 * separate layers: window flags and decor-view visibility bits on one side, and fitsSystemWindows
 * on the first child of the content frame on the other.
 */
package com.veltazo.mzhd.utils.statusbar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * 状态栏工具：沉浸式、根布局fitsSystemWindows、状态栏文字深浅色
 */
object StatusBarUtil {

    /**
     * 设置根布局是否预留出状态栏高度
     */
    fun setRootViewFitsSystemWindows(activity: Activity, fitSystemWindows: Boolean) {
        val winContent = activity.findViewById<ViewGroup>(android.R.id.content)
        if (winContent != null && winContent.childCount > 0) {
            // Only the first child of android.R.id.content, the root of the layout passed to
            // setContentView, is changed, and only when it is a ViewGroup.
            val rootView = winContent.getChildAt(0) as? ViewGroup
            rootView?.fitsSystemWindows = fitSystemWindows
        }
    }

    /**
     * 设置透明状态栏（内容延伸到状态栏下方）
     */
    fun setTranslucentStatus(activity: Activity) {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            // The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so
            // that the transparent statusBarColor below takes effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 状态栏文字图标颜色
     * @param dark true：深色文字（用于浅色背景），false：白色文字
     * @return 是否设置成功
     */
    fun setStatusBarDarkTheme(activity: Activity, dark: Boolean): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            var vis = decorView.systemUiVisibility
            vis = if (dark) {
                vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Clearing only the light-status-bar bit keeps the other visibility flags, such as
                // the layout-fullscreen flags set by setTranslucentStatus.
                vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            decorView.systemUiVisibility = vis
            return true
        }
        return false
    }
}
