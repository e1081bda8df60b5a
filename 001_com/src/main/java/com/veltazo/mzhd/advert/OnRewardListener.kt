/*
 * Callbacks an implementer receives through the life of a rewarded video ad.
 */
package com.veltazo.mzhd.advert

/**
 * 描述: 激励广告回调接口
 */
interface OnRewardListener {


    /**
     * 关闭弹窗的回调
     */
    fun onAdClose()

    /**
     * 视频播放完成的回调 可以视为成功回调
     */
    fun onVideoComplete()

    /**
     * 视频出错的回调
     */
    fun onVideoError()


    fun onAdClick()
    fun onCheckApp()

    /**
     * Receives ecpm as a String, not a number.
     */
    fun onShow(ecpm: String)


}
