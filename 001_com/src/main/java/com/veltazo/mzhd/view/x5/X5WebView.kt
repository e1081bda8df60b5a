/*
 * WebView on the X5 core that applies one fixed set of settings when it is built. It also turns a
 * method name and string arguments into a JavaScript call. quickCallJs quotes and escapes each
 * argument, then runs the script on the main thread, either directly or by posting it to the
 * view's queue. callJs chooses evaluateJavascript or a javascript: URL according to the API level.
 */
package com.veltazo.mzhd.view.x5

import android.content.Context
import android.os.Build
import android.os.Looper
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

/**
 * 腾讯X5内核的WebView，统一H5页面设置，并提供调用页面js方法的快捷方式
 */
class X5WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    init {
        initWebViewSettings()
    }

    private fun initWebViewSettings() {
        val webSetting = settings
        // 页面依赖js与原生交互（addJavascriptInterface）
        webSetting.setJavaScriptEnabled(true)
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true)
        webSetting.setDomStorageEnabled(true)
        webSetting.setDatabaseEnabled(true)
        webSetting.setAllowFileAccess(true)
        webSetting.setDefaultTextEncodingName("utf-8")
        webSetting.setLoadsImagesAutomatically(true)
        // 自适应屏幕，不跟随系统字体缩放
        webSetting.setUseWideViewPort(true)
        webSetting.setLoadWithOverviewMode(true)
        webSetting.setSupportZoom(false)
        webSetting.setTextZoom(100)
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT)
        // https页面中允许加载http资源（兼容模式）
        webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        // H5视频可自动播放
        webSetting.setMediaPlaybackRequiresUserGesture(false)
    }

    /**
     * 调用页面的js方法：javascript:method('p1','p2')
     * 参数按js单引号字符串转义，非主线程调用时切回主线程执行
     */
    fun quickCallJs(method: String, vararg params: String?) {
        val js = StringBuilder("javascript:").append(method).append("(")
        params.forEachIndexed { index, param ->
            if (index > 0) {
                js.append(",")
            }
            // A null argument becomes an empty string, so quickCallJs("f", "it's", null) produces
            // javascript:f('it\'s','').
            js.append("'").append(escapeJs(param ?: "")).append("'")
        }
        js.append(")")
        val script = js.toString()
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callJs(script)
        } else {
            // post runs the call on the UI thread through the view's message queue.
            post { callJs(script) }
        }
    }

    private fun callJs(script: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null)
        } else {
            loadUrl(script)
        }
    }

    /**
     * Escapes whatever could end or break a single-quoted JavaScript string literal: the
     * backslash, the quote, CR, LF, U+2028 and U+2029. All other characters pass through
     * unchanged.
     */
    private fun escapeJs(value: String): String {
        // Capacity of the length plus 16 leaves room for a few escapes before the builder has to
        // grow.
        val sb = StringBuilder(value.length + 16)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
}
