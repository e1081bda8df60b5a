/*
 * Starts the short-video and short-drama SDKs through one shared DPHolder. init configures each
 * SDK with its settings file and the application context, and starts it only if it has not already
 * started successfully, so repeated calls do little once both are up. Only a successful
 * short-drama start posts event 101 on the default EventBus; the short-video result is only
 * logged.
 */
package com.veltazo.mzhd.sdk

import android.content.Context
import android.util.Log
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.DJXSdkConfig
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPSdkConfig
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPWidget
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus

/**
 * 短视频(DP)与短剧(DJX) SDK 的初始化入口
 */
class DPHolder private constructor() {

    /**
     * 初始化并启动短视频与短剧SDK，已启动的不再重复初始化；
     * 短剧启动成功后发送事件 101，等待中的短剧页面据此加载
     */
    fun init(context: Context) {
        val appContext = context.applicationContext ?: context
        if (!DPSdk.isStartSuccess()) {
            DPSdk.init(appContext, DP_SETTING, DPSdkConfig.Builder().debug(false).build())
            DPSdk.start { isSuccess, message ->
                Log.e("****DPSdk", "start: $isSuccess $message")
            }
        }
        // The short-video setup above has already run by this point, so this early return skips
        // only the short-drama setup.
        if (DJXSdk.isStartSuccess()) {
            return
        }
        DJXSdk.init(appContext, DJX_SETTING, DJXSdkConfig.Builder().debug(false).build())
        DJXSdk.start { isSuccess, message ->
            Log.e("****DJXSdk", "start: $isSuccess $message")
            if (isSuccess) {
                EventBus.getDefault().post(MessageEvent(101, "drama_start"))
            }
        }
    }

    /**
     * 短视频流组件
     */
    fun buildDrawWidget(params: DPWidgetDrawParams): IDPWidget {
        return DPSdk.factory().createDraw(params)
    }

    companion object {
        private const val DP_SETTING = "SDK_Setting_dp.json"
        private const val DJX_SETTING = "SDK_Setting_djx.json"

        val instance: DPHolder by lazy { DPHolder() }

        // 调用处两种写法都有：DPHolder.instance / DPHolder.getInstance()
        @JvmName("holder")
        fun getInstance(): DPHolder = instance
    }
}
