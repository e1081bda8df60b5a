package com.veltazo.mzhd.view.x5

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.tencent.smtt.sdk.WebView

/**
 * 承载 X5WebView 的界面（Activity 或 Fragment）。
 * X5WebViewClient / X5WebChromeClient 通过它通知页面加载进度、加载结果和全屏视频。
 */
interface IWebViewActivity {

    /**
     * 页面加载完成，隐藏进度
     */
    fun hideProgressBar()

    /**
     * 显示网页（退出全屏视频后）
     */
    fun showWebView()

    /**
     * 隐藏网页（进入全屏视频时）
     */
    fun hideWebView()

    /**
     * 页面加载进度 0-100
     */
    fun startProgress(newProgress: Int)

    /**
     * 用于选择文件、切换横竖屏的 Activity（Fragment 由 Fragment.getActivity() 提供）
     */
    fun getActivity(): Activity?

    /**
     * 全屏视频的容器
     */
    fun getVideoFullView(): FrameLayout?

    /**
     * 把全屏视频的 View 加入容器
     */
    fun fullViewAddView(view: View)

    /**
     * 显示全屏视频容器
     */
    fun showVideoFullView()

    /**
     * 隐藏全屏视频容器
     */
    fun hideVideoFullView()

    /**
     * 主页面加载失败，默认结束加载进度
     */
    fun onLoadError() {
        hideProgressBar()
    }

    /**
     * 页面加载结束（成功或失败都会回调）
     */
    fun onPageFinished(view: WebView?, url: String?) {
    }
}
