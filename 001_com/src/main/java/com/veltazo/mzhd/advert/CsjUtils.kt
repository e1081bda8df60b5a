package com.veltazo.mzhd.advert

import android.app.Activity
import com.baidu.mobads.sdk.api.RequestParameters
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.IMediationPreloadRequestInfo
import com.bytedance.sdk.openadsdk.mediation.MediationPreloadRequestInfo
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.qq.e.ads.cfg.DownAPPConfirmPolicy
import com.veltazo.mzhd.advert.tobid.NewInterSigMobUtils
import com.veltazo.mzhd.utils.AppManager
import com.veltazo.mzhd.utils.SpUtil

object CsjUtils {


    private var baiduRequestParam: RequestParameters? = null


    fun preloadAds(activity: Activity?) {
        try { //预加载广告 不需要获取,只需要预加载接口
            val mediationAdSlot1 =
                MediationAdSlot.Builder().setBidNotify(true).setRewardName("元宝").setRewardAmount(100)
                    .setExtraObject("key_gdt_down_app_config_policy", DownAPPConfirmPolicy.NOConfirm)
                    .setExtraObject("key_baidu_request_parameters", getBaiduRequestParam())
                    .setVolume(0f) //激励视频设置是否静音
                    .setMuted(true).build()
            val adSlotRewardPreload1 = AdSlot.Builder().setOrientation(1)
                .setMediationAdSlot(mediationAdSlot1).build()
            val mediationRewardPreloadInfo1 = MediationPreloadRequestInfo(7, adSlotRewardPreload1, mutableListOf(""))

            val adSlotRewardPreload2 = AdSlot.Builder().setOrientation(1)
                .setMediationAdSlot(mediationAdSlot1).build()
            val mediationRewardPreloadInfo2 = MediationPreloadRequestInfo(2, adSlotRewardPreload2, mutableListOf(""))

            val requestInfos: MutableList<IMediationPreloadRequestInfo> = mutableListOf()
            requestInfos.add(mediationRewardPreloadInfo1)
            requestInfos.add(mediationRewardPreloadInfo2)
            TTAdSdk.getMediationManager().preload(activity, requestInfos, 3, 2)
        } catch (e: Exception) {
        }
    }


    /**
     * 获取开屏广告mediation的属性
     */
    @JvmStatic
    val splashMediationAdSlot: MediationAdSlot
        get() = MediationAdSlot.Builder()
            .setBidNotify(true)
            .setVolume(0f)
            .setExtraObject("key_gdt_down_app_config_policy", DownAPPConfirmPolicy.NOConfirm)
            .setExtraObject("key_baidu_request_parameters", getBaiduRequestParam())
            .setMediationSplashRequestInfo(SplashUtils.splashNetworkRequestInfo) //开屏兜底方案
            .build()

    /**
     * 其他广告mediation的属性
     */
    @JvmStatic
    val mediationAdSlot: MediationAdSlot
        get() = MediationAdSlot.Builder()
            .setBidNotify(true)
            .setVolume(0f)
            .setExtraObject("key_gdt_down_app_config_policy", DownAPPConfirmPolicy.NOConfirm)
            .setExtraObject("key_baidu_request_parameters", getBaiduRequestParam())
            .build()


    /**
     * 设置 百度下载二次确认弹框
     */
    fun getBaiduRequestParam(): RequestParameters? {
        try {
            if (baiduRequestParam == null) {
                baiduRequestParam =
                    RequestParameters.Builder().downloadAppConfirmPolicy(3)
                        .build()
            }
        } catch (e: Exception) {
        }
        return baiduRequestParam
    }

    /***
     * 加载头条展示广告
     */
    fun showToBidInters(activity: Activity) {
        val isVip = SpUtil.getBoolean("sp.is.vip")

        if (isVip == true) {
            return
        }

        val instance = NewInterSigMobUtils.getInstance()!!
        val currentActivity = AppManager.getAppManager()!!.currentActivity()!!
        instance.loadExpressAd(currentActivity, object : OnInterListener {
            override fun onClose() {
            }

            override fun onError() {
            }

            override fun onShow(ecpm: String) {
            }
        })
    }


}
