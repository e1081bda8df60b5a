/*
 * Loads one template feed ad from the ad SDK and hands its rendered view to an
 * OnInteractionAdListener. loadFeedAd stores the activity weakly and the listener in fields. The
 * load callback then calls renderFeedAd with the first ad, which needs that activity to still be
 * alive to build the view. The instance is shared, so a second load made before the first answers
 * replaces the stored activity and listener.
 */
package com.veltazo.mzhd.advert.ks

import android.app.Activity
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsFeedAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.veltazo.mzhd.advert.OnInteractionAdListener
import java.lang.ref.WeakReference

/**
 * 描述: 快手信息流（模板）
 */
class KsFeedAdUtils {

    private var mListener: OnInteractionAdListener? = null
    private var weakReference: WeakReference<Activity>? = null

    companion object {
        // 快手信息流广告位ID（待配置）
        private const val KS_FEED_POS_ID = 0L

        val instance: KsFeedAdUtils? by lazy { KsFeedAdUtils() }
    }


    fun loadFeedAd(activity: Activity, listener: OnInteractionAdListener?) {
        weakReference = WeakReference(activity)
        mListener = listener
        val scene = KsScene.Builder(KS_FEED_POS_ID)
                .adNum(1)
                .build()
        // Without a load manager the call returns silently, so the listener hears neither success
        // nor error; the same is true when the ad list comes back null or empty.
        val loadManager = KsAdSDK.getLoadManager() ?: return
        loadManager.loadFeedAd(scene, object : KsLoadManager.FeedAdListener {
            override fun onError(code: Int, msg: String?) {
                mListener?.onError()
            }

            override fun onFeedAdLoad(adList: List<KsFeedAd>?) {
                if (adList != null && adList.isNotEmpty()) {
                    renderFeedAd(adList[0])
                }
            }
        })
    }

    /* 渲染 ad */
    fun renderFeedAd(ad: KsFeedAd) {
        val activity = weakReference?.get() ?: return
        ad.setAdInteractionListener(object : KsFeedAd.AdInteractionListener {
            override fun onAdClicked() {}

            override fun onAdShow() {}

            override fun onDislikeClicked() {}
        })
        val feedView = ad.getFeedView(activity)
        if (feedView != null && mListener != null) {
            mListener!!.onRenderSuccess(feedView)
        }
    }

}
