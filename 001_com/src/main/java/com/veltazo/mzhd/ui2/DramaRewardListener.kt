/*
 * Passes a rewarded ad's outcome to the SDK's custom-ad unlock callback. A video error reports
 * failure, moves the widget back to the episode saved in oldNumber and shows a hint. Closing the
 * ad reports success, records the unlock locally and calls reportUnlock for the drama.
 */
package com.veltazo.mzhd.ui2

import com.bytedance.sdk.djx.DJXRewardAdResult
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.veltazo.mzhd.advert.OnRewardListener
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.ui2.viewmodel.DramaViewModel
import com.veltazo.mzhd.utils.toast

/**
 * 解锁短剧 激励广告监听器
 */
class DramaRewardListener(private val callback: IDJXDramaUnlockListener.CustomAdCallback,
                          private val activity: DramaDetail2Activity) : OnRewardListener {

    /**
     * 观看完整个激励广告视频的回调
     */
    override fun onVideoComplete() {

    }

    /**
     * 激励广告视频播报失败的回调
     */
    override fun onVideoError() {
        // 解锁失败，给个提示就行了
        callback.onRewardVerify(DJXRewardAdResult(false))
        activity.dpWidget!!.currentDramaIndex = activity.oldNumber
        activity.toast("广告加载失败，选择开通VIP更划算哦")
    }

    /**
     * 激励广告展示弹窗的回调
     */
    override fun onShow(ecpm: String) {
        callback.onShow(ecpm)
    }

    /**
     * 成功点击激励广告的回调
     */
    override fun onAdClick() {

    }

    override fun onCheckApp() {

    }

    /**
     * 激励广告弹窗关闭的回调
     */
    override fun onAdClose() {
        // 校验通过后记录本地解锁并上报
        callback.onRewardVerify(DJXRewardAdResult(true))
        // The unlock is recorded before isSlip is set to true, so the record uses the flag's
        // previous value. dramaInfo and dpWidget must be non-null at this point.
        DramaLocalManager.addUnlockNumber(activity.dramaInfo!!.id, activity.isSlip, activity.dpWidget!!.currentDramaIndex)
        activity.isSlip = true
        DramaViewModel().reportUnlock(activity.dramaInfo!!.id.toString())
    }

}
