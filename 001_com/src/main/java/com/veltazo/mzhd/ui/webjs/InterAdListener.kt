/*
 * Reports interstitial ad events through ZsInterface.postCallback under the given method name,
 * each with its own message: code 1 with the ecpm on show, -1 on failure, and 2 on close.
 */
package com.veltazo.mzhd.ui.webjs

import com.veltazo.mzhd.advert.OnInterListener

/**
 * 插屏广告监听器
 */
class InterAdListener(private val zsInterface: ZsInterface,
                                        private val method: String) : OnInterListener {

    /**
     * 插屏广告展示成功回调
     */
    override fun onShow(ecpm: String) {
        zsInterface.postCallback(method, zsInterface.getCallbackBean(1, ecpm, "插屏广告展示成功"))
    }

    /**
     * 插屏广告展示失败回调
     */
    override fun onError() {
        zsInterface.postCallback(method, zsInterface.getCallbackBean(-1, "", "插屏广告展示失败"))
    }

    /**
     * 关闭插屏广告
     */
    override fun onClose() {
        zsInterface.postCallback(method, zsInterface.getCallbackBean(2, "", "关闭插屏广告"))
    }

}
