/*
 * Shows interstitial ads through the ad SDK and reports their outcome, keeping all state in one
 * shared instance. loadExpressAd stores the activity, placement and listener, clears bidding and
 * statistics, marks the ad as showing and calls show. show displays a ready ad; otherwise it loads
 * one, and the load-success callback calls show again on the UI thread. preLoad loads the default
 * placement silently so a later show can display it at once. At play start the class records the
 * ad info and time, forwards the eCPM, reports the price and sends a loss notice to any competing
 * interstitial set through setGdtAd. On close it sends the statistics.
 */
package com.veltazo.mzhd.advert.tobid

import android.app.Activity
import android.text.TextUtils
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.interstitial.WMInterstitialAd
import com.velrilio.sdk.interstitial.WMInterstitialAdListener
import com.velrilio.sdk.interstitial.WMInterstitialAdRequest
import com.velrilio.sdk.models.AdInfo
import com.veltazo.mzhd.advert.OnInterListener
import com.veltazo.mzhd.ui2.viewmodel.ReportViewModel
import com.veltazo.mzhd.ui2.viewmodel.UserViewModel
import com.veltazo.mzhd.utils.AppUtils
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.Locale

class NewInterSigMobUtils private constructor() {
    companion object {
        /**
         * The getter creates and stores an instance whenever the field is null, so every read,
         * including the Java accessor instanceOrNew, returns a non-null object.
         */
        @get:JvmName("instanceOrNew") var instance: NewInterSigMobUtils? = null
            get() = field ?: NewInterSigMobUtils().also { field = it }
        private const val REPORT_TYPE = "80"
        private const val REPORT_TYPE_AFTER = "81"
        private const val ADVERT_TYPE = 8

        fun getInstance(): NewInterSigMobUtils {
            if (instance == null) {
                synchronized(NewInterSigMobUtils::class.java) {
                    if (instance == null) {
                        instance = NewInterSigMobUtils()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Replaced by each loadExpressAd; preLoad always resets it to the default placement.
     */
    private var mCodeId: String = SigMobAdConstants.SM_NewInter_Code

    var weakReference: WeakReference<Activity>? = null
    /**
     * Set true by loadExpressAd before any ad appears, and cleared on load error, play error and
     * close.
     */
    var isAdShowing = false
    var mListener: OnInterListener? = null

    //标记点击类型，0 没有点击，1 已点击
    var isClickType = 0

    private var uuiThirdAdvert: String? = null

    //统计用
    private var rewardTime: Long = 0

    //插屏开始播放时间，统计用
    var loadSucTime: Long = 0
    fun loadExpressAd(activity: Activity, listener: OnInterListener?) {
        loadExpressAd(activity, mCodeId, listener)
    }

    /**
     * Bidding and statistics are reset before show so a previous competing ad, click flag or start
     * time cannot leak into this display.
     */
    fun loadExpressAd(activity: Activity, codeId: String, listener: OnInterListener?) {
        weakReference = WeakReference(activity)
        mCodeId = codeId
        mListener = listener
        resetGdtBidding()
        resetReportInfo()
        isAdShowing = true
        show()
    }


    /**
     * Only loads, with isPre true. Success stays silent, and the ready ad is displayed by the next
     * show call without reloading.
     */
    fun preLoad(activity: Activity) {
        weakReference = WeakReference(activity)
        mCodeId = SigMobAdConstants.SM_NewInter_Code
        loadAd(true)
    }

    private var windInterstitialAd: WMInterstitialAd? = null
    /**
     * Each call builds a new ad object with its own listener, replacing the previous one. The user
     * id is sent both as a request argument and as an option.
     */
    private fun loadAd(isPre: Boolean) {

        val options: MutableMap<String, Any> = HashMap()
        options["user_id"] = AppUtils.userId

        val request =
            WMInterstitialAdRequest(mCodeId, AppUtils.userId, options)
        // Requires a prior loadExpressAd or preLoad; otherwise weakReference is null and the !!
        // throws.
        windInterstitialAd = WMInterstitialAd(weakReference!!.get(), request)
        windInterstitialAd!!.setInterstitialAdListener(object : WMInterstitialAdListener {
            override fun onInterstitialAdLoadSuccess(placementId: String) {
                if(isPre){
                    return
                }
                // show now finds the ad ready and displays it. If the activity was collected, the
                // !! throws.
                weakReference!!.get()!!.runOnUiThread { show() }
            }

            override fun onInterstitialAdLoadError(error: WindMillError, placementId: String) {
                // The flag is cleared before any early return, so it is cleared for preloads and
                // the no-fill code too.
                isAdShowing = false
                if(isPre){
                    return
                }
                // 无广告填充时不回调错误
                if(error.errorCode == 700650){
                    return
                }
                // Only non-preload errors with a code other than the no-fill one reach the
                // listener.
                if (mListener != null) mListener!!.onError()
            }

            override fun onInterstitialAdPlayStart(adInfo: AdInfo) {
                isAdShowing = true
                interAdInfo = adInfo
                loadSucTime = System.currentTimeMillis()
                //上报广告
                try {
                    // An empty eCPM gives onShow("") and skips the price report. Otherwise the
                    // eCPM string goes to onShow and is reported with the placement id while the
                    // activity is still alive. Exceptions are swallowed so reportGdtLose still
                    // runs.
                    if (TextUtils.isEmpty(interAdInfo!!.geteCPM())) {
                        mListener?.onShow("")
                    }else{
                        mListener?.onShow(interAdInfo!!.geteCPM())
                        val activity = weakReference!!.get()
                        if (activity != null) {
                            UserViewModel().reportIntersPrice(
                                activity,
                                interAdInfo!!.geteCPM(),interAdInfo!!.placementId
                            )
                        }
                    }
                } catch (e: Exception) {

                }
                // reportGdtLose clears the competing ad after sending, so the later call on close
                // sends nothing unless setGdtAd was called in between.
                reportGdtLose()

            }

            override fun onInterstitialAdPlayError(error: WindMillError, placementId: String) {
                isAdShowing = false
                if (mListener != null) mListener!!.onError()
            }

            override fun onInterstitialAdPlayEnd(adInfo: AdInfo) {
            }

            override fun onInterstitialAdClicked(adInfo: AdInfo) {
                // Stays 1 until resetReportInfo runs on the next loadExpressAd, so reportAd on
                // close sees it.
                isClickType = 1
            }

            override fun onInterstitialAdClosed(adInfo: AdInfo) {
                /**
                 * 广告关闭
                 */
                reportGdtLose()
                // Runs in a fixed order: loss notice, statistics, clearing the showing flag, then
                // the listener.
                reportAd()
                isAdShowing = false
                mListener?.onClose()
            }
        })
        windInterstitialAd!!.loadAd()
    }

    internal fun show() {
        // Shows with an empty options map when the current ad reports ready; otherwise it loads
        // and the success callback calls back here.
        if (windInterstitialAd != null && windInterstitialAd!!.isReady) {
            windInterstitialAd!!.show(weakReference!!.get(), HashMap())
        } else {
            loadAd(false)
        }
    }


    //gdt竞价
    private var gdtInterAd: UnifiedInterstitialAD? = null

    //gdt竞价失败ID
    private var gdtInterLoseId = 1
    /**
     * Must be called before play start or close to take part in the loss notice; null opts out.
     */
    fun setGdtAd(gdtAD: UnifiedInterstitialAD?) {
        gdtInterAd = gdtAD
    }

    /**
     * Stored as the loss reason sent in the notice; resetGdtBidding restores the default of 1.
     */
    fun setGdtLoseId(loseReason: Int) {
        gdtInterLoseId = loseReason
    }

    /**
     * 重置gdt竞价信息
     */
    private fun resetGdtBidding() {
        gdtInterAd = null
        gdtInterLoseId = 1
    }

    /**
     * 上报gdt竞价失败
     */
    internal fun reportGdtLose() {
        try {
            if (gdtInterAd != null) {
                var winAdn = "2"
                // winAdn is "1" when the competing ad's network name, lowercased in the default
                // locale, equals "gdt" (for example "GDT"); any other name gives "2".
                if (gdtInterAd != null && ("gdt" == gdtInterAd!!.getAdNetWorkName().lowercase(Locale.getDefault()))) {
                    winAdn = "1"
                }
                if (gdtInterAd != null) {
                    // Sends the competing ad's own eCPM together with the stored reason and
                    // winAdn.
                    gdtInterAd!!.sendLossNotification(
                        gdtInterAd!!.getECPM(), gdtInterLoseId, winAdn
                    )
                } else {
                    gdtInterAd!!.sendLossNotification(-1, gdtInterLoseId, "2")
                }
                // Clearing after sending gives each competing ad at most one loss notice.
                resetGdtBidding()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 信息
     */
    var interAdInfo: AdInfo? = null

    /**
     * 清空统计数据
     */
    fun resetReportInfo() {
        rewardTime = 0
        loadSucTime = 0
        isClickType = 0
    }

    /**
     * 新的插屏统计
     */
    fun reportAd() {
        try {
            if (interAdInfo != null) {
                // Sends the play-start time, rewardTime, the ad's type, network, eCPM, placement
                // and the click flag. It is skipped when no ad has started playing, and any
                // exception is swallowed.
                ReportViewModel().reportAdInfo(
                    loadSucTime,
                    rewardTime,
                    interAdInfo!!.adType,
                    interAdInfo!!.networkName,
                    interAdInfo!!.geteCPM(),
                    interAdInfo!!.placementId,
                    isClickType
                )
            }

        } catch (e: Exception) {
        }
    }
}
