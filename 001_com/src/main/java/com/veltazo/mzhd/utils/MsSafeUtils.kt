/*
 * Wraps one shared MSManager, fetched for a fixed app id, to report an event type and return the
 * resulting token.
 */
package com.veltazo.mzhd.utils

import com.volcengine.mobsecBiz.metasec.ml.MSManager
import com.volcengine.mobsecBiz.metasec.ml.MSManagerUtils

class MsSafeUtils {
    companion object {
        var instance: MsSafeUtils? = null
            /**
             * Either accessor recreates both the wrapper and the manager whenever one of them is
             * null.
             */
            @JvmName("instanceValue") get() { if (field == null || msManager == null) { field = MsSafeUtils(); msManager = MSManagerUtils.get("YOUR_MS_APP_ID") }; return field }
        private var msManager: MSManager? = null
        fun getInstance(): MsSafeUtils? {
            if (instance == null || msManager == null) {
                instance = MsSafeUtils()
                msManager = MSManagerUtils.get("YOUR_MS_APP_ID")
            }
            return instance
        }
    }
    fun getMsToken(type: String?): String {
        try {
            // The event is reported before the token is read. Any exception, including one from a
            // null manager, makes the method return an empty string.
            msManager!!.report(type)
            return msManager!!.token
        } catch (e: Exception) {
        }
        return ""
    }
}
