/*
 * Initializes the TTAdSdk ad SDK with mediation enabled, then hands out its ad manager. init calls
 * TTAdSdk.init with the built config and then start. A successful start initializes DPHolder with
 * the app instance, and a failure is only logged. sInit is set as soon as start has been called,
 * before its callback arrives. So get() returns a manager once init has run, and throws if init
 * never ran.
 */
package com.veltazo.mzhd.advert

import android.content.Context
import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.sdk.DPHolder
import kotlin.jvm.JvmStatic

/**
 * 初始化广告SDK管理器
 */
object TTAdManagerHolder {
    private var sInit = false
    fun init(context: Context) {
        doInit(context)
    }

    @JvmStatic
    fun get(): TTAdManager {
        if (!sInit) {
            throw RuntimeException("TTAdSdk is not init, please check.")
        }
        return TTAdSdk.getAdManager()
    }

    private fun doInit(context: Context) {
        // Repeated init calls are ignored once the flag is set.
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context))
            TTAdSdk.start(object : TTAdSdk.Callback {
                override fun success() {
                    // Runs only after start reports success; a null DPHolder or app instance makes
                    // !! throw here.
                    DPHolder.getInstance()!!.init(MyApp.getInstance())
                    Log.i(TAG, "success: " + TTAdSdk.isInitSuccess())
                }

                override fun fail(code: Int, msg: String) {
                    Log.i(TAG, "fail:  code = $code msg = $msg")
                }
            })
            sInit = true
        }
    }

    private fun buildConfig(context: Context): TTAdConfig {

        val segment = MediationConfigUserInfoForSegment()
        // Mediation segments users by the app's channel name; MyApp's instance must already exist,
        // or !! throws.
        segment.setChannel(MyApp.getInstance()!!.umChannelName)

        val appId = "YOUR_CSJ_APP_ID"
        val appName = "熊掌乐园"

        return TTAdConfig.Builder()
            .appId(appId)
            .appName(appName)
            .debug(false)
            .allowShowNotify(true) //是否展示消息通知
            .directDownloadNetworkType(4, 5, 3, 2) //允许直接下载的网络状态集合
            .supportMultiProcess(true) //是否支持多进程
            .useMediation(true)
            .setMediationConfig(
                MediationConfig.Builder()
                    .setMediationConfigUserInfoForSegment(segment)
                    .build()
            )
            .build()
    }

    private const val TAG = "TTAdManagerHolder"
}
