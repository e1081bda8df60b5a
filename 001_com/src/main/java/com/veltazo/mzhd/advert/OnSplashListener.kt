package com.veltazo.mzhd.advert

/**
 * 描述: 启动页回调
 */
interface OnSplashListener {

    fun onNext()

    /**
     * 点击事件的回调
     */
    fun onClick()

}
