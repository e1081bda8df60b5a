/*
 * Loads one Baidu express feed ad for an activity through a shared singleton and passes the
 * rendered view to an OnInteractionAdListener. loadFeedAd stores the listener, builds a new native
 * manager and requests express ads. On load, only the first response goes to
 * renderExpressResponses, which attaches render callbacks and then calls render(). Load failures,
 * no-ad results and render failures all reach the listener as onError.
 */
package com.veltazo.mzhd.advert.baidu

import android.app.Activity
import android.view.View
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.BaiduNativeManager.ExpressAdListener
import com.baidu.mobads.sdk.api.ExpressResponse
import com.baidu.mobads.sdk.api.ExpressResponse.ExpressInteractionListener
import com.baidu.mobads.sdk.api.RequestParameters
import com.veltazo.mzhd.advert.OnInteractionAdListener
import java.lang.ref.WeakReference

class BaiduFeedAdUtils {

    /**
     * This is replaced on every loadFeedAd call. Callbacks from an earlier request that arrive
     * late therefore report to the newest listener.
     */
    private var mListener: OnInteractionAdListener? = null
    private var weakReference: WeakReference<Activity>? = null
    private var mBaiduNativeManager: BaiduNativeManager? = null

    companion object {
        private var instance: BaiduFeedAdUtils? = null

        // 获取单例模式时的类对象
        fun getInstance(): BaiduFeedAdUtils? {
            // The second check inside the lock means two threads that both pass the first check
            // still create only one instance.
            if (instance == null) {
                synchronized(BaiduFeedAdUtils::class.java) {
                    if (instance == null) {
                        instance = BaiduFeedAdUtils()
                    }
                }
            }
            return instance
        }
    }


    fun loadFeedAd(activity: Activity, listener: OnInteractionAdListener?) {
        weakReference = WeakReference(activity)
        mListener = listener
        // A fresh manager is created for each request and replaces the previous one.
        mBaiduNativeManager = BaiduNativeManager(activity, "")
        val requestParameters = RequestParameters.Builder()
                .downloadAppConfirmPolicy(3)
                .build()
        mBaiduNativeManager!!.loadExpressAd(requestParameters, object : ExpressAdListener {
            override fun onNativeLoad(responses: List<ExpressResponse>) {
                // Responses after the first are ignored. An empty list produces no listener
                // callback at all.
                if (responses.size > 0) {
                    renderExpressResponses(responses[0])
                }
            }

            override fun onNativeFail(reason: Int, message: String?, mExpressResponse: ExpressResponse?) { mListener?.onError() }
            override fun onNoAd(reason: Int, message: String?, mExpressResponse: ExpressResponse?) { mListener?.onError() }

            override fun onLpClosed() {}

            override fun onVideoDownloadFailed() {}

            override fun onVideoDownloadSuccess() {}

        })
    }

    /* 渲染 ad */
    fun renderExpressResponses(response: ExpressResponse) {
        response.setInteractionListener(object : ExpressInteractionListener {
            override fun onAdRenderSuccess(adView: View?, width: Float, height: Float) {
                if (mListener != null) {
                    // This delivers response.expressAdView, not the adView argument of the
                    // callback.
                    mListener!!.onRenderSuccess(response.expressAdView)
                }
            }

            override fun onAdRenderFail(adView: View?, message: String?, code: Int) { mListener?.onError() }

            override fun onAdExposed() {}

            override fun onAdClick() {}

            override fun onAdUnionClick() {}
        })
        // The interaction listener is attached first so that the render result triggered here is
        // caught.
        response.render()
    }

}
