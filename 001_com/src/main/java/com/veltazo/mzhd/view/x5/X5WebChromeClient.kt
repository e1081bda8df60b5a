/*
 * Relays page progress to the host, swaps the page for a fullscreen video while forcing landscape,
 * and runs file picking for both the old and the new WebView callback styles. The fullscreen
 * fields hold values only between onShowCustomView and onHideCustomView. The upload fields hold
 * the page's pending callback from the moment a chooser starts until the host passes the activity
 * result back. The host tells the two pickers apart by request code 1 or 2. A pending callback is
 * answered with null before a new request replaces it, so the page is never left waiting on an
 * abandoned request.
 */
package com.veltazo.mzhd.view.x5

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

/**
 * X5网页的ChromeClient：加载进度、视频全屏播放、网页选择文件上传
 * 选择文件的结果由页面在 onActivityResult 中交回 onFileChooserResult / onFileChooserResultForAndroid5
 */
class X5WebChromeClient(private val webViewActivity: IWebViewActivity) : WebChromeClient() {

    companion object {
        /** 选择文件（Android 5.0 以下的 openFileChooser） */
        const val FILE_CHOOSER_RESULT_CODE = 1

        /** 选择文件（Android 5.0 及以上的 onShowFileChooser） */
        const val FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2
    }

    /** 全屏播放的视频View */
    private var customView: View? = null
    /**
     * Kept so the page can be told when fullscreen ends; onHideCustomView clears it before calling
     * it.
     */
    private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

    /**
     * Non-null only while a chooser started by openFileChooser awaits its result.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Non-null only while a chooser started by onShowFileChooser awaits its result.
     */
    private var uploadMessageForAndroid5: ValueCallback<Array<Uri>>? = null

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        webViewActivity.startProgress(newProgress)
    }

    /**
     * 视频进入全屏
     */
    override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
        if (view == null) {
            return
        }
        // 已有全屏视频时立即结束新的
        if (customView != null) {
            callback?.onCustomViewHidden()
            return
        }
        // The activity is forced to landscape before the page is hidden; onHideCustomView switches
        // it back to portrait.
        webViewActivity.getActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        webViewActivity.hideWebView()
        try {
            webViewActivity.fullViewAddView(view)
        } catch (e: Exception) {
            // 容器已在布局中时再加入DecorView会失败，视频仍在容器里
            e.printStackTrace()
        }
        // Stored even when adding the view threw, so inCustomView reports true and
        // onHideCustomView can still undo the fullscreen state.
        customView = view
        customViewCallback = callback
        webViewActivity.showVideoFullView()
    }

    /**
     * 视频退出全屏
     */
    override fun onHideCustomView() {
        // Without a fullscreen view there is nothing to undo, so a repeated hide call returns
        // here.
        val view = customView ?: return
        webViewActivity.getActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        view.visibility = View.GONE
        webViewActivity.getVideoFullView()?.removeView(view)
        customView = null
        webViewActivity.hideVideoFullView()
        // customView is already null at this point, so if the callback triggers onHideCustomView
        // again, that call returns at once.
        val callback = customViewCallback
        customViewCallback = null
        callback?.onCustomViewHidden()
        webViewActivity.showWebView()
    }

    /**
     * 是否处于视频全屏
     */
    fun inCustomView(): Boolean {
        return customView != null
    }

    /**
     * Android 5.0 以下选择文件
     */
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
        // Releases any earlier request from the page before the new callback takes its place.
        uploadMessage?.onReceiveValue(null)
        uploadMessage = uploadMsg
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = if (acceptType.isNullOrEmpty()) "*/*" else acceptType
        // If the chooser cannot start, the callback is answered with null and dropped, so the page
        // stops waiting.
        if (!startChooser(Intent.createChooser(intent, "文件选择"), FILE_CHOOSER_RESULT_CODE)) {
            uploadMessage?.onReceiveValue(null)
            uploadMessage = null
        }
    }

    /**
     * Android 5.0 及以上选择文件
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        uploadMessageForAndroid5?.onReceiveValue(null)
        uploadMessageForAndroid5 = filePathCallback
        val acceptType = fileChooserParams?.acceptTypes?.firstOrNull { !it.isNullOrEmpty() }
        val contentIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentIntent.type = acceptType ?: "*/*"
        // Built by hand as ACTION_CHOOSER, with EXTRA_INTENT and EXTRA_TITLE, around the content
        // intent.
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "文件选择")
        if (!startChooser(chooserIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5)) {
            uploadMessageForAndroid5?.onReceiveValue(null)
            uploadMessageForAndroid5 = null
        }
        // Returns true even after a failed start, because the callback has already been answered
        // with null.
        return true
    }

    /**
     * Returns false when the host has no activity or startActivityForResult throws, for example
     * when no app handles the intent.
     */
    private fun startChooser(intent: Intent, requestCode: Int): Boolean {
        val activity = webViewActivity.getActivity() ?: return false
        return try {
            activity.startActivityForResult(intent, requestCode)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Android 5.0 以下选择文件的结果
     */
    fun onFileChooserResult(intent: Intent?, resultCode: Int) {
        val callback = uploadMessage ?: return
        // A cancelled pick, or a result without an intent, gives the page null.
        val result = if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data
        callback.onReceiveValue(result)
        uploadMessage = null
    }

    /**
     * Android 5.0 及以上选择文件的结果
     */
    fun onFileChooserResultForAndroid5(intent: Intent?, resultCode: Int) {
        val callback = uploadMessageForAndroid5 ?: return
        val result = if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data
        // A pick that yields no Uri is answered with an empty array rather than null, and only one
        // Uri is ever passed.
        if (result != null) {
            callback.onReceiveValue(arrayOf(result))
        } else {
            callback.onReceiveValue(arrayOf())
        }
        // Cleared so that a later result arriving with the same code returns early.
        uploadMessageForAndroid5 = null
    }
}
