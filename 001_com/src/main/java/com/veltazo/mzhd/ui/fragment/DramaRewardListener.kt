/*
 * Passes reward-ad events to the short-drama SDK's custom ad callback for one detail activity.
 * Show passes the ecpm through. A video error reports an unverified reward, moves the widget back
 * to the episode saved in oldNumber, and shows a toast. Closing the ad reports a verified reward,
 * records the unlock locally and posts event 113.
 */
package com.veltazo.mzhd.ui.fragment

import com.bytedance.sdk.djx.DJXRewardAdResult
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.veltazo.mzhd.advert.OnRewardListener
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import com.veltazo.mzhd.utils.toast
import org.greenrobot.eventbus.EventBus

/**
 * 广告加载回调
 */
class DramaRewardListener(
    private val callback: IDJXDramaUnlockListener.CustomAdCallback,
    private val activity: DramaDetailActivity,
): OnRewardListener {
    override fun onShow(ecpm: String) {
        callback.onShow(ecpm)
    }

    override fun onCheckApp() {

    }

    override fun onAdClick() {

    }

    //视频播放时出错
    override fun onVideoError() {
        callback.onRewardVerify(DJXRewardAdResult(false))
        activity.dpWidget!!.currentDramaIndex = activity.oldNumber
        activity.toast("广告加载失败，选择开通VIP更划算哦")
    }

    //完片回调
    override fun onVideoComplete() {

    }

    //广告关闭的回调
    override fun onAdClose() {
        callback.onRewardVerify(DJXRewardAdResult(true))
        //将解锁数量+1并记录
        DramaLocalManager.addUnlockNumber(activity.dramaInfo!!.id, activity.isSlip, activity.dpWidget!!.currentDramaIndex)
        activity.isSlip = true
        //发送事件 113，携带当前短剧 id
        EventBus.getDefault().post(MessageEvent(113, activity.dramaInfo!!.id.toString()))
    }
}
