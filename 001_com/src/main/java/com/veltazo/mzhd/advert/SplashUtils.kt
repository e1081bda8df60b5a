/*
 * Keeps splash-screen bidding state in one lazily created shared instance: a loaded GDT SplashAD,
 * its loss reason code, and two ids stored by setAdInfo. Callers store the ad with setGdtAd and
 * the reason with setGdtLoseId, then call reportGdtLose. It sends the ad's loss notification and
 * then clears every field through resetGdtBidding.
 */
package com.veltazo.mzhd.advert

import android.text.TextUtils
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo
import com.qq.e.ads.splash.SplashAD

/**
 * 描述: 启动页
 */
class SplashUtils {

    private var gdtSplashAd: SplashAD? = null
    /**
     * Defaults to 1, and resetGdtBidding restores that value.
     */
    private var gdtSplashLoseId: Int = 1
    private var mCodeId: String? = null
    private var uuid: String? = null

    companion object {
        /**
         * The getter creates the instance on its first read, using double-checked locking on the
         * class object.
         */
        @get:JvmName("instanceOrNew") private var instance: SplashUtils? = null
            get() {
                if (field == null) {
                    synchronized(SplashUtils::class.java) {
                        if (field == null) {
                            field = SplashUtils()
                        }
                    }
                }
                return field
            }

        fun getInstance(): SplashUtils? {
            return instance
        }


        /**
         * Each read builds a new request info object for the pangle network.
         */
        val splashNetworkRequestInfo: MediationSplashRequestInfo
            get() = object : MediationSplashRequestInfo("pangle", "", "YOUR_CSJ_APP_ID", "") {
            }


    }

    fun setAdInfo(id: String?, codeId: String?) {
        this.uuid = id
        this.mCodeId = codeId
    }

    /**
     * 上传竞价结果
     */
    fun reportBiddingResult(bidPlatform: String?, bid_result: Int, bid_price: String?, bid_reason: String?) {
        try {
            // Returns early while either id is null or empty, which is also the state left by
            // resetGdtBidding.
            if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(mCodeId)) {
                return
            }

        } catch (e: Exception) {
        }
    }

    /**
     * 设置广点通加载的开屏广告
     */
    fun setGdtAd(gdtAD: SplashAD?) {
        this.gdtSplashAd = gdtAD
    }

    /**
     * 上传竞败信息时调用
     */
    fun setGdtLoseId(loseReason: Int) {
        this.gdtSplashLoseId = loseReason
    }

    /**
     * 重置竞价信息
     */
    fun resetGdtBidding() {
        this.gdtSplashAd = null
        this.gdtSplashLoseId = 1
        // Ids become empty strings, so reportBiddingResult returns early until setAdInfo runs
        // again.
        this.uuid = ""
        this.mCodeId = ""
    }


    /**
     * 上传广点通竞败信息
     */
    fun reportGdtLose() {
        try {
            if (gdtSplashAd != null) {
                if (gdtSplashAd != null) {
                    // Sends "1" when the ad's network name, lowercased, equals "gdt", and "2" for
                    // any other name.
                    var adNetWorkName = "2"
                    when (gdtSplashAd!!.adNetWorkName.lowercase()) {
                        "gdt" -> {
                            adNetWorkName = "1"
                        }
                    }
                    // Passes the ad's own ecpm, the stored loss reason and the network code to the
                    // ad.
                    gdtSplashAd!!.sendLossNotification(gdtSplashAd!!.ecpm, gdtSplashLoseId, adNetWorkName)
                } else {
                    gdtSplashAd!!.sendLossNotification(-1, gdtSplashLoseId, "2")


                }
                // Clears the stored ad, so later calls do nothing until setGdtAd stores another
                // one.
                resetGdtBidding()
            }
        } catch (e: Exception) {

        }
    }
}
