/*
 * Requests a splash ad from the ad SDK, shows it in a container the caller supplies, and reports
 * back through OnSplashListener. loadSplashAd builds the request and attaches a listener that
 * turns SDK events into onNext or onClick. It then starts loading and showing in one call. A
 * single shared instance is reached through the companion object.
 */
package com.veltazo.mzhd.advert.tobid

import android.app.Activity
import android.widget.FrameLayout
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.models.AdInfo
import com.velrilio.sdk.splash.IWMSplashEyeAd
import com.velrilio.sdk.splash.WMSplashAd
import com.velrilio.sdk.splash.WMSplashAdListener
import com.velrilio.sdk.splash.WMSplashAdRequest
import com.veltazo.mzhd.advert.OnSplashListener
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.UIUtils

class SplashSigMobUtils private constructor() {
    private var mCodeId: String = "YOUR_SPLASH_PLACEMENT_ID"

    private var splashAd: WMSplashAd? = null
    private var splashAdInfo: AdInfo? = null

    /**
     * The same uuid preference value is sent twice: once as the request's user id argument and
     * once as user_id in the extra map. The extra map also carries the activity's screen width and
     * height in pixels.
     */
    fun loadSplashAd(activity: Activity, mSplashContainer: FrameLayout, onSplashListener: OnSplashListener?) {
        val extraData = hashMapOf<String, Any>()
        extraData["user_id"] = SpUtil.getString("sp.reward.uuid").toString()
        extraData["ad_key_width"] = UIUtils.getScreenWidthInPx(activity)
        extraData["ad_key_height"] = UIUtils.getScreenHeightInPx(activity)

        val wmSplashAdRequest = WMSplashAdRequest(
            mCodeId,
            SpUtil.getString("sp.reward.uuid"),
            extraData
        )
        wmSplashAdRequest.isDisableAutoHideAd = true

        // Each call replaces splashAd with a new ad object, so this class no longer holds the
        // previous one.
        splashAd = WMSplashAd(activity, wmSplashAdRequest, object : WMSplashAdListener {
            override fun onSplashAdSuccessLoad(placementId: String) {

            }

            // A load failure and a close both call onNext, so the caller moves on whether or not
            // an ad appeared. A successful load does nothing here, because loadAdAndShow covers
            // showing.
            override fun onSplashAdFailToLoad(windMillError: WindMillError?, placementId: String) {
                onSplashListener?.onNext()
            }

            override fun onSplashAdSuccessPresent(adInfo: AdInfo?) {
                splashAdInfo = adInfo
            }

            override fun onSplashAdClicked(adInfo: AdInfo?) {
                onSplashListener?.onClick()
            }

            override fun onSplashClosed(adInfo: AdInfo?, splashEyeAd: IWMSplashEyeAd?) {
                onSplashListener?.onNext()
            }

        })

        splashAd?.loadAdAndShow(mSplashContainer)
    }

    companion object {

        /**
         * The getter creates and stores an instance on the first read, so reading this property
         * never yields null.
         */
        @get:JvmName("instanceOrNew") var instance: SplashSigMobUtils? = null
            get() = field ?: SplashSigMobUtils().also { field = it }

        fun getInstance(): SplashSigMobUtils {
            if (instance == null) {
                synchronized(SplashSigMobUtils::class.java) {
                    if (instance == null) {
                        instance = SplashSigMobUtils()
                    }
                }
            }
            return instance!!
        }

    }
}
