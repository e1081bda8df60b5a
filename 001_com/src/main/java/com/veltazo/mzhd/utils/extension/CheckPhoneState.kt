/*
 * Inspects the device environment: whether the framework classes listed in XPOSED_CLASSES are
 * present, which accessibility services are enabled, and whether USB debugging is on. Each check
 * swallows exceptions and reports the negative result instead.
 */
package com.veltazo.mzhd.utils.extension

import android.content.Context
import android.provider.Settings
import android.text.TextUtils

/**
 * 手机环境检测：Xposed、无障碍服务、USB调试
 */
object CheckPhoneState {

    private val XPOSED_CLASSES = arrayOf(
        "de.robv.android.xposed.XposedHelpers",
        "de.robv.android.xposed.XposedBridge"
    )

    /**
     * 是否存在Xposed框架
     */
    fun checkXposedExists(): Boolean {
        for (name in XPOSED_CLASSES) {
            try {
                // The load succeeds only if the system class loader can resolve the name. Any
                // Throwable counts as the class being absent.
                ClassLoader.getSystemClassLoader().loadClass(name)
                return true
            } catch (e: Throwable) {
            }
        }
        try {
            // Throwing and catching here captures the current call stack. A frame from that
            // framework's package is taken as the framework being present.
            throw Exception("xposed check")
        } catch (e: Exception) {
            for (element in e.stackTrace) {
                if (element.className.startsWith("de.robv.android.xposed")) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 已开启的无障碍服务，没有开启则返回空字符串
     */
    fun isAccessibilityEnabled(context: Context): String {
        try {
            val enabled = Settings.Secure.getInt(
                context.contentResolver,
                Settings.Secure.ACCESSIBILITY_ENABLED, 0
            )
            if (enabled == 1) {
                val services = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
                )
                if (!TextUtils.isEmpty(services)) {
                    // Returns the setting's raw text. A missing or empty value, or the master
                    // switch being off, gives an empty string.
                    return services
                }
            }
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * 是否开启了USB调试
     */
    fun usbStatus(context: Context): Boolean {
        return try {
            Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) > 0
        } catch (e: Exception) {
            false
        }
    }
}
