package com.veltazo.mzhd.advert

import android.app.Activity
import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.veltazo.mzhd.utils.UIUtils
import com.veltazo.mzhd.utils.Utils
import java.lang.ref.WeakReference

/**
 * 描述: 横条
 */
class BannerCsjUtils {

    private var mListener: OnInteractionAdListener? = null
    private var mBannerAd: TTNativeExpressAd? = null
    private var mBannerInteractionListener: TTNativeExpressAd.ExpressAdInteractionListener? = null
    private var mBannerListener: TTAdNative.NativeExpressAdListener? = null
    private var weakReference: WeakReference<Activity>? = null

    companion object {
        @get:JvmName("instanceOrNew") var instance: BannerCsjUtils? = null
            get() {
                if (field == null) {
                    synchronized(BannerCsjUtils::class.java) {
                        if (field == null) {
                            field = BannerCsjUtils()
                        }
                    }
                }
                return field
            }

        fun getInstance(): BannerCsjUtils? {
            return instance
        }
    }

    fun loadBannerAd(activity: Activity, listener: OnInteractionAdListener?) {
        weakReference = WeakReference(activity)
        mListener = listener
        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId("YOUR_CSJ_BANNER_CODE_ID")
            .setAdCount(1)
            .setImageAcceptedSize(UIUtils.getScreenWidthInPx(activity), Utils.dp2px(activity, 50).toInt())
            .setMediationAdSlot(MediationAdSlot.Builder().setBidNotify(true).setVolume(0f).build())
            .build()

        val adNativeLoader = TTAdManagerHolder.get().createAdNative(activity)
        initAdListener()
        adNativeLoader.loadBannerExpressAd(adSlot, mBannerListener)
    }

    private fun initAdListener() {
        mBannerListener = object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                Log.e("banner*****", message)
                mListener?.onError()
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                if (ads.isNotEmpty()) {
                    mBannerAd = ads[0]
                    mBannerAd!!.setExpressInteractionListener(mBannerInteractionListener)
                    mBannerAd!!.render()
                }
            }
        }

        mBannerInteractionListener = object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
            }

            override fun onAdShow(view: View, type: Int) {
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                Log.e("banner*****onRenderFail", msg)
                mListener?.onError()
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                Log.e("banner*****", "成功")
                if (mListener != null) {
                    mListener!!.onRenderSuccess(mBannerAd!!.expressAdView)
                }
            }
        }
    }

}
