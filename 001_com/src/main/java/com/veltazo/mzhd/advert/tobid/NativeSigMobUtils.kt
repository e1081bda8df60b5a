/*
 * Loads one native express ad through the ad SDK and hands its rendered view to a caller-supplied
 * listener. A lazily created singleton keeps the ad object, the first loaded ad data, the listener
 * and a weak reference to the activity between calls. The public loadExpressAd drops the cached ad
 * when the placement id changes. The private overload then builds or reuses the ad and loads it;
 * on success, showNativeAd binds the interaction and dislike listeners and then renders. A
 * successful render passes the view to the listener, while load or ad errors call onError on the
 * UI thread.
 */
package com.veltazo.mzhd.advert.tobid

import android.app.Activity
import android.view.View
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.models.AdInfo
import com.velrilio.sdk.natives.WMNativeAd
import com.velrilio.sdk.natives.WMNativeAdData
import com.velrilio.sdk.natives.WMNativeAdRequest
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.advert.OnInteractionAdListener
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.UIUtils
import java.lang.ref.WeakReference
import java.util.HashMap

class NativeSigMobUtils private constructor() {
    companion object {
        private var instance: NativeSigMobUtils? = null

        /**
         * Creates the instance on the first call; the second null check inside the lock stops two
         * threads that both saw null from each building one.
         */
        fun getInstance(): NativeSigMobUtils {
            if (instance == null) {
                synchronized(NativeSigMobUtils::class.java) {
                    if (instance == null) {
                        instance = NativeSigMobUtils()
                    }
                }
            }
            return instance!!
        }
    }


    /**
     * Starts at the default native placement and is replaced by every public loadExpressAd call.
     */
    private var mCodeId: String = SigMobAdConstants.SM_Native_Code
    private var weakReference: WeakReference<Activity>? = null
    public var mListener: OnInteractionAdListener? = null

    public var wmNativeAd: WMNativeAd? = null
    public var nativeAdData: WMNativeAdData? = null
    fun loadExpressAd(activity: Activity?, codeId: String, listener: OnInteractionAdListener) {
        // A different codeId discards the cached ad so a new one is built for that placement,
        // while the same id reuses it. With a null activity the id is still stored, but nothing
        // loads and the listener is never called.
        if (codeId != mCodeId) wmNativeAd = null
        mCodeId = codeId
        if (activity != null) loadExpressAd(activity, listener)

    }

    private fun loadExpressAd(activity: Activity, listener: OnInteractionAdListener) {
        try {
            weakReference = WeakReference(activity)
            this.mListener = listener
            val options: MutableMap<String, Any> = HashMap()
            // The width is the screen width in pixels as a Float. If the activity was collected,
            // the !! throws, the empty catch swallows it, and the listener gets no callback.
            options["ad_key_width"] = UIUtils.getScreenWidthInPx(weakReference!!.get()!!) * 1f
            options["ad_key_height"] = 0
            if (wmNativeAd == null) {
                // Built only once per placement; the request carries the stored "sp.reward.uuid"
                // string and the size options.
                wmNativeAd = WMNativeAd(
                    getActivity(), WMNativeAdRequest(
                        mCodeId, SpUtil.getString("sp.reward.uuid").toString(), 3, options
                    )
                )
            }
            wmNativeAd!!.loadAd(object : WMNativeAd.NativeAdLoadListener {
                override fun onFeedAdLoad(placementId: String) {
                    // Only the first entry is used. A null or empty list keeps the previous
                    // nativeAdData and fires no callback.
                    val nativeAdDataList = wmNativeAd!!.getNativeADDataList()
                    if (nativeAdDataList != null && nativeAdDataList.size > 0) {
                        nativeAdData = nativeAdDataList[0]
                        showNativeAd()
                    }
                }

                override fun onError(error: WindMillError, placementId: String) {
                    // The error is posted on the UI thread of the activity passed to this
                    // particular load.
                    activity.runOnUiThread { mListener?.onError() }
                }
            })
        } catch (e: Exception) {
        }


    }

    /**
     * Does nothing when no ad data has loaded yet. Listeners are bound before render so render
     * callbacks already reach mListener.
     */
    internal fun showNativeAd() {
        if (nativeAdData != null) {
            bindListener(nativeAdData!!)
            nativeAdData!!.render()
        }
    }


    private fun bindListener(nativeAdData: WMNativeAdData) {
        nativeAdData.setInteractionListener(object : WMNativeAdData.NativeAdInteractionListener {
            override fun onADError(adInfo: AdInfo, error: WindMillError) {
                getActivity()!!.runOnUiThread { mListener?.onError() }
            }

            override fun onADExposed(adInfo: AdInfo) {
            }

            override fun onADRenderSuccess(
                adInfo: AdInfo, expressADView: View, width: Float, height: Float
            ) {

                // Only the view goes to the listener; the reported width and height are dropped.
                mListener?.onRenderSuccess(expressADView)
            }

            override fun onADClicked(adInfo: AdInfo) {
            }

        })

        // All three dislike handlers are empty, so dislike actions have no effect here.
        nativeAdData.setDislikeInteractionCallback(
            getActivity()!!,
            object : WMNativeAdData.DislikeInteractionCallback {
                override fun onCancel() {

                }

                override fun onSelected(position: Int, value: String, enforce: Boolean) {

                }

                override fun onShow() {

                }

            })
    }

    /**
     * Falls back to MyApp.curActivity when no weak reference is set or its activity was collected.
     */
    private fun getActivity(): Activity? {
        try {
            if (weakReference != null && weakReference!!.get() != null) return weakReference!!.get()
        } catch (e: Exception) {
        }

        return MyApp.curActivity
    }


}
