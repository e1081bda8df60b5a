/*
 * Loads a full-screen native draw ad through a singleton and reports the ready view, or an error,
 * to an OnInteractionAdListener. loadDrawAd sizes the request to the screen, reuses the WMNativeAd
 * object while the same activity is passed, and on load hands the first ad data to showNativeAd.
 * showNativeAd binds interaction, download and dislike callbacks. It then either calls render()
 * for express ads, whose view arrives later through onADRenderSuccess, or connects the ad to a new
 * container with a NativeAdDrawRender and reports that container at once.
 */
package com.veltazo.mzhd.advert.tobid

import android.app.Activity
import android.view.View
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.models.AdInfo
import com.velrilio.sdk.natives.WMNativeAd
import com.velrilio.sdk.natives.WMNativeAdContainer
import com.velrilio.sdk.natives.WMNativeAdData
import com.velrilio.sdk.natives.WMNativeAdRequest
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.advert.OnInteractionAdListener
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.UIUtils
import java.lang.ref.WeakReference

class DrawSigMobUtils private constructor() {

    /**
     * Holds the first ad from the latest load. showNativeAd returns without doing anything while
     * this is null.
     */
    internal var nativeAdData: WMNativeAdData? = null
    internal var wmNativeAd: WMNativeAd? = null
    internal var mListener: OnInteractionAdListener? = null
    /**
     * This is set only on the non-express path. The download callbacks skip their label updates
     * while it is null.
     */
    private var customerRender: NativeAdDrawRender? = null
    /**
     * Held weakly, so this singleton does not stop the activity from being garbage collected.
     */
    private var weakReference: WeakReference<Activity>? = null
    private var mCodeId: String? = SigMobAdConstants.SM_Draw_Code

    companion object {
        private var instance: DrawSigMobUtils? = null
        // 获取单例模式时的类对象
        fun getInstance(): DrawSigMobUtils? {
            if (this.instance == null) {
                synchronized(DrawSigMobUtils::class.java) {
                    if (instance == null) {
                        instance = DrawSigMobUtils()
                    }
                }
            }
            return instance
        }
    }

    fun loadDrawAd(activity: Activity?, listener: OnInteractionAdListener) {
        try {
            // When a different activity is passed, including null, the cached ad object is dropped
            // so a new one is built below for the new activity. Passing the same activity reuses
            // the cached object.
            if (activity !== weakReference?.get()) wmNativeAd = null
            weakReference = WeakReference(activity)
            mListener = listener
            val options = HashMap<String, Any>()
            // Request width and height are the full screen size in pixels. A null activity makes
            // these lines throw, and the catch below then ends the call with no listener callback.
            options["ad_key_width"] = UIUtils.getScreenWidthInPx(weakReference!!.get()!!)
            options["ad_key_height"] = UIUtils.getScreenHeightInPx(weakReference!!.get()!!)
            if (wmNativeAd == null) {
                // This reads the activity getter, which here returns the activity just stored or,
                // failing that, MyApp.curActivity.
                wmNativeAd = WMNativeAd(this.activity, WMNativeAdRequest(mCodeId, AppUtils.getUserId(), 3, options))
            }
            wmNativeAd!!.loadAd(object : WMNativeAd.NativeAdLoadListener {
                override fun onFeedAdLoad(placementId: String) {
                    val nativeADDataList = wmNativeAd!!.nativeADDataList
                    // Only the first ad is shown. A null or empty list produces no listener
                    // callback.
                    if (nativeADDataList != null && nativeADDataList!!.size > 0) {
                        nativeAdData = nativeADDataList!!.get(0)
                        showNativeAd();
                    }
                }

                override fun onError(windMillError: WindMillError, message: String) {
                    // The error is posted to the UI thread of the activity that was passed in to
                    // loadDrawAd.
                    activity!!.runOnUiThread {
                        if (mListener != null) {
                            mListener!!.onError()
                        }
                    }
                }
            })
        } catch (e: Exception) {
        }
    }

    internal fun showNativeAd() {
        if (nativeAdData == null) {
            return
        }

        bindListener(nativeAdData!!)
        // Express ads render themselves and report through onADRenderSuccess. Other ads are drawn
        // into a container by NativeAdDrawRender.
        if (nativeAdData!!.isExpressAd) {
            nativeAdData!!.render()
        } else {
            val adContainer = WMNativeAdContainer(activity)
            customerRender = NativeAdDrawRender()
            nativeAdData!!.connectAdToView(activity, adContainer, customerRender)
            if (mListener != null) {
                // The custom-render path reports the container immediately, without waiting for a
                // render callback.
                mListener!!.onRenderSuccess(adContainer)
            }
        }
    }

    private fun bindListener(ad: WMNativeAdData) {
        ad.setInteractionListener(object : WMNativeAdData.NativeAdInteractionListener {
            override fun onADError(adInfo: AdInfo, error: WindMillError) {
                activity!!.runOnUiThread {
                    if (mListener != null) {
                        mListener!!.onError()
                    }
                }
            }

            override fun onADClicked(adInfo: AdInfo) {

            }

            override fun onADRenderSuccess(adInfo: AdInfo, view: View, width: Float, height: Float) {
                if (mListener != null) {
                    mListener!!.onRenderSuccess(view)
                }
            }

            override fun onADExposed(adInfo: AdInfo) {

            }
        })
        // Download-state label updates are registered only when interactionType is 1. Each SDK
        // download state maps to one fixed action label, such as the paused or retry text.
        when (ad.interactionType) {
            1 -> ad.setDownloadListener(object : WMNativeAdData.AppDownloadListener {
                override fun onIdle() {
                    if (customerRender != null)
                        customerRender!!.updateAdAction("开始下载")
                }

                override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
                    if (customerRender != null)
                        customerRender!!.updateAdAction("点击安装")
                }

                override fun onInstalled(fileName: String, appName: String) {
                    if (customerRender != null)
                        customerRender!!.updateAdAction("点击打开")
                }

                override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                    if (customerRender != null)
                        customerRender!!.updateAdAction("重新下载")

                }

                override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                    if (customerRender != null)
                        customerRender!!.updateAdAction("下载中")
                }

                override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                    if (customerRender != null)
                        customerRender!!.updateAdAction("下载暂停")
                }

            })
        }
        // Every dislike callback is empty. The !! throws if neither the weak reference nor
        // MyApp.curActivity yields an activity.
        ad.setDislikeInteractionCallback(activity!!, object : WMNativeAdData.DislikeInteractionCallback {
            override fun onShow() {

            }

            override fun onSelected(position: Int, value: String, enforce: Boolean) {

            }

            override fun onCancel() {

            }

        })
    }


    /**
     * Prefers the stored activity and falls back to MyApp.curActivity when none was stored or it
     * has been collected. Any exception also yields the fallback.
     */
    private val activity: Activity?
        get() = try {
            if (null != weakReference && null != weakReference!!.get()) {
                weakReference!!.get()
            } else {
                MyApp.curActivity
            }
        } catch (e: Exception) {
            MyApp.curActivity
        }
}
