/*
 * Hosts a web page in an X5 WebView, set up from the launching Intent's extras. initView reads the
 * URL, title and title-bar flag, attaches the chrome and web clients and adds a JavaScript bridge
 * that shares this screen's ViewModel. intData then loads the URL and observes the ViewModel, so
 * requests raised through the bridge come back into the page as JavaScript calls. The
 * IWebViewActivity overrides handle progress, page visibility and full-screen video, and
 * file-chooser results are routed back to the chrome client. Payment results arrive over EventBus
 * and are posted into the page, and teardown posts a refresh event before destroying the WebView.
 */
package com.veltazo.mzhd.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.tencent.smtt.sdk.WebView
import com.veltazo.mzhd.R
import com.veltazo.mzhd.base.BaseViewModelActivity
import com.veltazo.mzhd.sdk.WechatPaySDK
import com.veltazo.mzhd.ui.webjs.WebViewModel
import com.veltazo.mzhd.ui.webjs.ZsInterface
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import com.veltazo.mzhd.view.x5.FullscreenHolder
import com.veltazo.mzhd.view.x5.IWebViewActivity
import com.veltazo.mzhd.view.x5.X5WebChromeClient
import com.veltazo.mzhd.view.x5.X5WebView
import com.veltazo.mzhd.view.x5.X5WebViewClient

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 自定义H5界面
 */
class MyX5WebViewAct : BaseViewModelActivity<WebViewModel>(), IWebViewActivity {
    /**
     * Nullable only so onDestroy can release it; every other method force-unwraps it, so they
     * assume initView has run and onDestroy has not.
     */
    var webView: X5WebView?=null
    var mUrl: String? = ""

    /**
     * 是否显示Title
     */
    var showTitle = true
    var mTitle: String? = ""

    override fun initView() {
        // Registers with EventBus through the base class; event is the only @Subscribe method here
        // and receives the payment results.
        registerEventBus(this)
        mUrl = intent.getStringExtra("wb_url")
        // The title bar is shown when the extra is absent; a missing or empty title leaves the
        // layout's own text in place.
        showTitle = intent.getBooleanExtra("show_title", true)
        mTitle = intent.getStringExtra("wb_title")
        if (showTitle) {
            findViewById<View>(R.id.title_bar).visibility = View.VISIBLE
            if (!TextUtils.isEmpty(mTitle)) {
                findViewById<TextView>(R.id.tv_title).text = mTitle
            }
        } else {
            findViewById<View>(R.id.title_bar).visibility = View.GONE
        }
        webView = findViewById(R.id.web_view)
        // mWebChromeClient is lateinit and must be set here before onKeyDown, hideCustomView or
        // onActivityResult use it.
        mWebChromeClient = X5WebChromeClient(this)
        webView!!.webChromeClient = mWebChromeClient
        webView!!.webViewClient = X5WebViewClient(this)
        // The bridge gets the same viewModel whose ldH5Request is observed in intData, so a call
        // from the page can be answered later.
        webView!!.addJavascriptInterface(
            ZsInterface(this@MyX5WebViewAct, webView!!, viewModel),
            "tv91"
        )
    }

    override fun intData() {
        webView!!.loadUrl(mUrl)

        viewModel.statusBarLD.observe(this@MyX5WebViewAct) {
            setStatusBar(isFit, it)
        }

        // Each request names a page JavaScript method and its result, which quickCallJs invokes; a
        // null value is ignored and any failure is only logged.
        viewModel.ldH5Request.observe(this) {
            it?.let {
                try {
                    webView!!.quickCallJs(it.method, it.result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
    }

    override fun setLayoutId(): Int = R.layout.act_x5_webview

    override fun providerVMClass(): Class<WebViewModel> = WebViewModel::class.java

    override fun onResume() {
        super.onResume()
        webView!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView!!.onPause()
    }

    /**
     * Back key order: leave full-screen video first, then go back in page history, and only then
     * close the screen. The finishing case and all other keys return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebChromeClient.inCustomView()) {
                hideCustomView()
                return true
            } else if (webView!!.canGoBack()) {
                webView!!.goBack()
                return true
            } else {
                handleFinish()
            }
        }
        return false
    }

    override fun onDestroy() {
        try {
            // All of the teardown is inside one try, so a failure here skips the rest without
            // notice, while super.onDestroy still runs afterwards.
            getVideoFullView()!!.removeAllViews()
            // Posts the refresh event to other EventBus subscribers before the page is torn down.
            EventBus.getDefault().post(MessageEvent(201, "refresh_h5"))
           if (webView != null) {
                // Blank the page, stop loading, detach both clients and then destroy, so no client
                // callbacks reach this finishing activity; nulling the field makes the check above
                // skip a second pass.
                webView!!.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                webView!!.stopLoading()
                webView!!.webChromeClient = null
                webView!!.webViewClient = null
                webView!!.destroy()
                webView = null
            }
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    override fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    override fun showWebView() {
        webView!!.visibility = View.VISIBLE
    }

    override fun hideWebView() {
        webView!!.visibility = View.GONE
    }

    /**
     * The bar is shown on every update and hidden again at 100. For example, 40 shows it at 40,
     * and 100 hides it.
     */
    override fun startProgress(newProgress: Int) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
        if (newProgress == 100) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }

    override fun getActivity(): Activity {
        return this
    }

    private var videoFullView: FrameLayout? = null
    fun setVideoFullView(videoFullView: FrameLayout?) {
        this.videoFullView = videoFullView
    }

    override fun getVideoFullView(): FrameLayout? {
        // Falls back to the layout's fl_video container until fullViewAddView installs a
        // FullscreenHolder.
        return videoFullView ?: findViewById(R.id.fl_video)
    }

    override fun onLoadError() {
        super.onLoadError()
    }

    /**
     * Wraps the view in a new FullscreenHolder added to the window's decor view so it covers the
     * whole window. Each call creates and adds another holder.
     */
    override fun fullViewAddView(view: View) {
        val decor = window.decorView as FrameLayout
        setVideoFullView(FullscreenHolder(this))
        getVideoFullView()!!.addView(view)
        decor.addView(getVideoFullView())
    }

    override fun showVideoFullView() {
        getVideoFullView()!!.visibility = View.VISIBLE
    }

    override fun hideVideoFullView() {
        getVideoFullView()!!.visibility = View.GONE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }

    fun handleFinish() {
        // finishAfterTransition needs API 21, so older devices just finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition()
        } else {
            finish()
        }
    }

    fun hideCustomView() {
        mWebChromeClient.onHideCustomView()
        // Leaving full-screen video forces portrait orientation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Each chooser request code goes to its matching chrome-client handler; other codes are
        // ignored here.
        if (requestCode
            == X5WebChromeClient.FILE_CHOOSER_RESULT_CODE
        ) {
            mWebChromeClient.onFileChooserResult(intent, resultCode)
        } else if (requestCode
            == X5WebChromeClient.FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5
        ) {
            mWebChromeClient.onFileChooserResultForAndroid5(intent, resultCode)
        }
    }

    lateinit var mWebChromeClient: X5WebChromeClient

    /**
     * 微信支付,支付宝回调返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(messageEvent: MessageEvent) {
        try {
            // Both branches report success with code 1. The first uses the callback name stored in
            // WechatPaySDK.methodName and skips when it is empty; the second takes the callback
            // name from the event's message. Errors, including a webView already destroyed, are
            // swallowed.
            if (messageEvent.type != null && messageEvent.type == 10000) {//微信支付
                if (WechatPaySDK.methodName.isNotEmpty()) {
                    AppUtils.postCallback(
                        webView!!,
                        WechatPaySDK.methodName,
                        1,
                        "",
                        "支付成功"
                    )
                }
            } else if (messageEvent.type != null && messageEvent.type == 10001) {//支付宝
                AppUtils.postCallback(webView!!, messageEvent.message.toString(), 1, "", "支付成功")
            }
        } catch (e: Exception) {
        }
    }
}
