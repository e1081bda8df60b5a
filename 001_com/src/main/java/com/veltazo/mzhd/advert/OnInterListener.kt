/*
 * Callbacks an ad reports: shown with its eCPM string, closed, or closed abnormally.
 */
package com.veltazo.mzhd.advert

/**
 * 描述: 回调
 */
interface OnInterListener {

    fun onShow(ecpm: String)

    fun onClose()

    /**
     * 广告异常关闭
     */
    fun onError()
}
