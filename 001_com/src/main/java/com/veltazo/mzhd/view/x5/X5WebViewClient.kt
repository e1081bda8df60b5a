/*
 * Passes X5 page events to an IWebViewActivity host. http and https links load in the WebView;
 * other schemes go to the system as Intents. Page start, error and finish drive the host's
 * progress UI. isLoadError is reset on each page start and set on a main-frame error, so
 * onPageFinished hides the progress bar only for loads that did not fail. The finish is still
 * forwarded to the host either way.
 */
package com.veltazo.mzhd.view.x5

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * X5网页加载监听：加载完成/失败通知页面，非http链接（微信、支付宝等scheme）交给系统打开
 */
class X5WebViewClient(private val webViewActivity: IWebViewActivity) : WebViewClient() {

    /**
     * 当前页面加载是否出错（出错时保留错误页面，不再按加载成功处理）
     */
    private var isLoadError = false

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }
        if (url!!.startsWith("http:") || url.startsWith("https:")) {
            return false
        }
        // weixin://、alipays://、tel: 等交给对应应用处理
        try {
            val intent = if (url.startsWith("intent:")) {
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    // Adding BROWSABLE and clearing component and selector limits an intent: URI
                    // to activities that accept browser links, not to any explicit target the page
                    // names.
                    component = null
                    selector = null
                }
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }
            val context: Context? = webViewActivity.getActivity() ?: view?.context
            if (context != null) {
                if (context !is Activity) {
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        isLoadError = false
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        if (!isLoadError) {
            webViewActivity.hideProgressBar()
        }
        webViewActivity.onPageFinished(view, url)
        super.onPageFinished(view, url)
    }

    /**
     * 主页面加载失败（子资源失败不会回调这里）
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        isLoadError = true
        webViewActivity.onLoadError()
    }
}
