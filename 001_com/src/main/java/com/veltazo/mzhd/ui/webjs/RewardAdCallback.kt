/*
 * Reward-ad listener that reacts only to onCheckApp, by asking ZsInterface to produce the image
 * Base64 for the given method. The show, click, completion, error and close callbacks are empty,
 * so nothing reaches the caller through them.
 */
package com.veltazo.mzhd.ui.webjs

import com.veltazo.mzhd.advert.OnRewardListener

/**
 * 激励广告监听器，onCheckApp 时获取图片Base64
 */
class RewardAdCallback(private val zsInterface: ZsInterface,
                                        private val method: String) : OnRewardListener {

    /**
     * 观看完整个激励广告视频的回调
     */
    override fun onVideoComplete() {

    }

    /**
     * 激励广告视频播报失败的回调
     */
    override fun onVideoError() {

    }

    /**
     * 激励广告展示弹窗的回调
     */
    override fun onShow(ecpm: String) {

    }

    /**
     * 成功点击激励广告的回调
     */
    override fun onAdClick() {

    }

    override fun onCheckApp() {
        zsInterface.getImageBase64(method)
    }

    /**
     * 激励广告弹窗关闭的回调
     */
    override fun onAdClose() {

    }

}
