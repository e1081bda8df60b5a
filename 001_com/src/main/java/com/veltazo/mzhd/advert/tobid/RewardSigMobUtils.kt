/*
 * Process-wide singleton for rewarded video ads. Preloading creates an ad for the default
 * placement. showAdvert stores the caller's activity, listener and web callback target, then shows
 * a ready ad with the same placement or loads a new one. Ad callbacks update shared reward and
 * statistics fields. The final result is decided only when the ad closes, and is sent to the
 * listener and, when set, to the page. Because the listener and web view are fields, a new
 * showAdvert replaces the targets of any ad still playing.
 */
package com.veltazo.mzhd.advert.tobid

import android.app.Activity
import android.text.TextUtils
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.models.AdInfo
import com.velrilio.sdk.reward.WMRewardAd
import com.velrilio.sdk.reward.WMRewardAdListener
import com.velrilio.sdk.reward.WMRewardAdRequest
import com.velrilio.sdk.reward.WMRewardInfo
import com.veltazo.mzhd.advert.OnRewardListener
import com.veltazo.mzhd.ui2.viewmodel.ReportViewModel
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.longToast
import com.veltazo.mzhd.view.x5.X5WebView
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * 描述: ToBid 激励视频
 * 预加载 preLoadReward；showAdvert 有已加载好的广告直接展示，否则先加载再展示。
 * 结果回调给 OnRewardListener，传了 webView + method 时同时回调给H5页面：
 * code 1 获得奖励(data 为 ecpm)，2 广告加载/播放失败，3 未获得奖励就关闭
 */
class RewardSigMobUtils private constructor() {
    companion object {
        private const val CODE_REWARD = 1
        private const val CODE_ERROR = 2
        private const val CODE_NO_REWARD = 3

        private var sInstance: RewardSigMobUtils? = null

        /**
         * Renamed because the property getter would otherwise clash with the getInstance()
         * function on the JVM. Both return the same singleton.
         */
        @get:JvmName("instanceOrNew")
        val instance: RewardSigMobUtils?
            get() = getInstance()

        fun getInstance(): RewardSigMobUtils? {
            if (sInstance == null) {
                synchronized(RewardSigMobUtils::class.java) {
                    if (sInstance == null) {
                        sInstance = RewardSigMobUtils()
                    }
                }
            }
            return sInstance
        }
    }

    private var mCodeId: String = SigMobAdConstants.SM_Reward_Code
    private var mUserId: String = ""

    /**
     * Held weakly so that the singleton does not keep a finished activity alive. loadAd and show
     * give up when it has been cleared.
     */
    var weakReference: WeakReference<Activity>? = null
    var isAdShowing = false
    var mListener: OnRewardListener? = null

    //回调H5
    private var mWebView: X5WebView? = null
    private var mMethod: String = ""

    //奖励类型，非0时点击广告回调 onCheckApp
    private var mRewardType = 0

    //广告开始播放时的提示
    private var mPopHint: String = ""

    //标记点击类型，0 没有点击，1 已点击
    var isClickType = 0

    //是否已获得奖励
    private var isReward = false

    //获得奖励时间，统计用
    private var rewardTime: Long = 0

    //激励开始播放时间，统计用
    var loadSucTime: Long = 0

    fun preLoadReward(activity: Activity) {
        weakReference = WeakReference(activity)
        mCodeId = SigMobAdConstants.SM_Reward_Code
        mUserId = AppUtils.getUserId()
        // Skips loading when a ready ad already exists for this placement. Otherwise it loads with
        // isPre set, so load results are neither shown nor reported.
        if (windRewardAd != null && windRewardAd!!.isReady && adCodeId == mCodeId) {
            return
        }
        loadAd(true)
    }

    fun showAdvert(
        activity: Activity, userId: String, codeId: String, type: Int,
        webView: X5WebView?, method: String, listener: OnRewardListener?
    ) {
        showAdvert(activity, userId, codeId, type, "", webView, method, listener)
    }

    fun showAdvert(
        activity: Activity, userId: String, codeId: String, type: Int, popHint: String,
        webView: X5WebView?, method: String, listener: OnRewardListener?
    ) {
        weakReference = WeakReference(activity)
        mUserId = userId
        // An empty code id falls back to the default reward placement, so show() can reuse an ad
        // created by preLoadReward.
        mCodeId = if (TextUtils.isEmpty(codeId)) SigMobAdConstants.SM_Reward_Code else codeId
        mRewardType = type
        mPopHint = popHint
        mWebView = webView
        mMethod = method
        mListener = listener
        // Clears the previous ad's click, reward and timing data before this show, so reportAd and
        // the close result describe only this ad.
        resetReportInfo()
        isAdShowing = true
        show()
    }

    private var windRewardAd: WMRewardAd? = null

    //windRewardAd 加载的广告位
    private var adCodeId: String = ""
    private fun loadAd(isPre: Boolean) {
        val activity = weakReference?.get()
        // With no activity, a preload ends silently, while a load for display reports onVideoError
        // to the listener.
        if (activity == null) {
            isAdShowing = false
            if (!isPre) mListener?.onVideoError()
            return
        }
        val userId = if (TextUtils.isEmpty(mUserId)) AppUtils.getUserId() else mUserId
        val options: MutableMap<String, Any> = HashMap()
        options["user_id"] = userId

        val request = WMRewardAdRequest(mCodeId, userId, options)
        // Recorded before loading so that show() can check that the loaded ad belongs to the
        // requested placement.
        adCodeId = mCodeId
        windRewardAd = WMRewardAd(activity, request)
        // Each load gets its own listener, which captures isPre. Only the two load callbacks check
        // isPre, so a preloaded ad shown later still drives the play, reward and close handling
        // below.
        windRewardAd!!.setRewardedAdListener(object : WMRewardAdListener {
            override fun onVideoAdLoadSuccess(placementId: String) {
                if (isPre) {
                    return
                }
                // For a display load, success calls show() again on the UI thread. The ad is now
                // ready with a matching placement, so it is shown.
                weakReference?.get()?.runOnUiThread { show() }
            }

            override fun onVideoAdLoadError(error: WindMillError, placementId: String) {
                if (isPre) {
                    return
                }
                onAdError(error)
            }

            override fun onVideoAdPlayStart(adInfo: AdInfo) {
                isAdShowing = true
                // Statistics are only possible after this point, because reportAd does nothing
                // while rewardAdInfo is null.
                rewardAdInfo = adInfo
                loadSucTime = System.currentTimeMillis()
                if (!TextUtils.isEmpty(mPopHint)) {
                    weakReference?.get()?.longToast(mPopHint)
                }
                try {
                    mListener?.onShow(adInfo.geteCPM() ?: "")
                } catch (e: Exception) {
                }
            }

            override fun onVideoAdPlayError(error: WindMillError, placementId: String) {
                onAdError(error)
            }

            override fun onVideoAdPlayEnd(adInfo: AdInfo) {
                mListener?.onVideoComplete()
            }

            override fun onVideoAdClicked(adInfo: AdInfo) {
                isClickType = 1
                mListener?.onAdClick()
                // A non-zero reward type passed to showAdvert makes a click also trigger
                // onCheckApp.
                if (mRewardType != 0) {
                    mListener?.onCheckApp()
                }
            }

            override fun onVideoRewarded(adInfo: AdInfo, rewardInfo: WMRewardInfo?) {
                // Only records the reward. Success is reported at close, so a reward followed by a
                // close still counts as success.
                if (rewardInfo != null && rewardInfo.isReward) {
                    isReward = true
                    rewardTime = System.currentTimeMillis()
                }
            }

            override fun onVideoAdClosed(adInfo: AdInfo) {
                /**
                 * 广告关闭，获得奖励才算成功
                 */
                reportAd()
                isAdShowing = false
                if (isReward) {
                    mListener?.onAdClose()
                    // For example, a rewarded close with eCPM "12.5" sends code 1 and data "12.5"
                    // to the page. A null eCPM is sent as an empty string.
                    postWebResult(CODE_REWARD, adInfo.geteCPM() ?: "", "激励广告观看完成")
                } else {
                    mListener?.onVideoError()
                    postWebResult(CODE_NO_REWARD, "", "未获得奖励")
                }
                // Clearing both fields stops later callbacks of this ad from reaching the page or
                // listener that started it.
                mWebView = null
                mListener = null
            }
        })
        windRewardAd!!.loadAd()
    }

    internal fun show() {
        val activity = weakReference?.get()
        // Shows only when the activity is alive and the ad is ready for the current placement. For
        // example, after a preload for the default placement, showAdvert with another code id
        // fails the match and starts a display load.
        if (activity != null && windRewardAd != null && windRewardAd!!.isReady && adCodeId == mCodeId) {
            windRewardAd!!.show(activity, HashMap())
        } else {
            loadAd(false)
        }
    }

    private fun onAdError(error: WindMillError) {
        isAdShowing = false
        mListener?.onVideoError()
        // The error code becomes the data string. A null message falls back to the default failure
        // text.
        postWebResult(CODE_ERROR, error.errorCode.toString(), error.message ?: "激励广告加载失败")
    }

    /**
     * 回调H5页面
     */
    private fun postWebResult(code: Int, data: String, msg: String) {
        // The page is called back only when both a web view and a non-empty method name were
        // given.
        if (mWebView != null && !TextUtils.isEmpty(mMethod)) {
            AppUtils.postCallback(mWebView!!, mMethod, code, data, msg)
        }
    }

    /**
     * 信息
     */
    var rewardAdInfo: AdInfo? = null

    /**
     * 清空统计数据
     */
    fun resetReportInfo() {
        rewardTime = 0
        loadSucTime = 0
        isClickType = 0
        isReward = false
        rewardAdInfo = null
    }

    /**
     * 激励广告统计
     */
    fun reportAd() {
        // The reporting call is wrapped so that any exception it throws is swallowed and cannot
        // interrupt the close handling.
        try {
            if (rewardAdInfo != null) {
                ReportViewModel().reportAdInfo(
                    loadSucTime,
                    rewardTime,
                    rewardAdInfo!!.adType,
                    rewardAdInfo!!.networkName,
                    rewardAdInfo!!.geteCPM(),
                    rewardAdInfo!!.placementId,
                    isClickType
                )
            }
        } catch (e: Exception) {
        }
    }
}
