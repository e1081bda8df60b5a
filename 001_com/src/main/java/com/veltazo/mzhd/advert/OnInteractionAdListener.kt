package com.veltazo.mzhd.advert

import android.view.View

/**
 * 描述: 横条 回调
 */
interface OnInteractionAdListener {

    /**
     * 广告出错
     */
    fun onError()

    /**
     * 广告加载成功
     */
    fun onRenderSuccess(view: View?)
}
