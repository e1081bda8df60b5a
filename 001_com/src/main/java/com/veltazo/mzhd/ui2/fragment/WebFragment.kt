/*
 * Hosts the main X5WebView page, which starts at TabMainActivity.FirstUrl. It exposes a
 * ZsInterface to page scripts as "tv91" and registers the activity with WechatPaySDK. The page
 * state isLoadFinish is set by hideProgressBar on success and cleared by onLoadError on failure.
 * tabJumpType reads it to choose between a script callback into the loaded page and a fresh
 * loadUrl. Two view model LiveData streams are observed: statusBarLD drives the activity's status
 * bar, and ldH5Request sends results back into the page with quickCallJs. Fullscreen video is
 * placed in a holder attached to the window's decor view. EventBus messages become page callbacks
 * or a reload.
 */
package com.veltazo.mzhd.ui2.fragment

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.tencent.smtt.sdk.WebView
import com.veltazo.mzhd.R
import com.veltazo.mzhd.WEB_INVITE_URL
import com.veltazo.mzhd.WEB_MINE_URL
import com.veltazo.mzhd.WEB_TASK_URL
import com.veltazo.mzhd.base.BaseViewModelFragment
import com.veltazo.mzhd.sdk.WechatPaySDK
import com.veltazo.mzhd.ui.webjs.WebViewModel
import com.veltazo.mzhd.ui.webjs.ZsInterface
import com.veltazo.mzhd.ui2.TabMainActivity
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import com.veltazo.mzhd.view.MySwipeRefreshLayout
import com.veltazo.mzhd.view.x5.FullscreenHolder
import com.veltazo.mzhd.view.x5.IWebViewActivity
import com.veltazo.mzhd.view.x5.X5WebChromeClient
import com.veltazo.mzhd.view.x5.X5WebView
import com.veltazo.mzhd.view.x5.X5WebViewClient

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebFragment : BaseViewModelFragment<WebViewModel>(), IWebViewActivity {
    private lateinit var mWebChromeClient: X5WebChromeClient
    /**
     * Starts false and turns true only after hideProgressBar runs. onLoadError resets it.
     */
    private var isLoadFinish: Boolean = false
    /**
     * Set in initWeb. If onResume reads it before then, the access throws, and onResume's catch
     * absorbs that.
     */
    private lateinit var webInterface: ZsInterface

    // 视频的各种参数
    private var videoFullView: FrameLayout? = null

    override fun providerVMClass(): Class<WebViewModel> = WebViewModel::class.java

    override fun setLayoutId(): Int = R.layout.fragment_web

    override fun initView() {
        registerEventBus(this)
        initWeb()
        //注册给微信
        WechatPaySDK.initApi(requireActivity())
    }

    fun initWeb() {
        mWebChromeClient = X5WebChromeClient(this)
        requireView().findViewById<X5WebView>(R.id.web_main).setWebChromeClient(mWebChromeClient)
        requireView().findViewById<X5WebView>(R.id.web_main).setWebViewClient(X5WebViewClient(this))
        webInterface = ZsInterface(requireActivity(), requireView().findViewById<X5WebView>(R.id.web_main), getViewModel())
        // "tv91" is the name page JavaScript uses to call this interface.
        requireView().findViewById<X5WebView>(R.id.web_main).addJavascriptInterface(webInterface, "tv91")
    }

    override fun initData() {
        requireView().findViewById<X5WebView>(R.id.web_main).loadUrl(TabMainActivity.FirstUrl)
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed. The cast
        // requires the host activity to be TabMainActivity, or it throws ClassCastException.
        getViewModel().statusBarLD.observe(viewLifecycleOwner) { (requireActivity() as TabMainActivity).setStatusBar(false, it) }
        // Null values are skipped. Each request calls its method in the page with its result.
        getViewModel().ldH5Request.observe(viewLifecycleOwner) { it?.let { requireView().findViewById<X5WebView>(R.id.web_main).quickCallJs(it.method, it.result) } }
        requireView().findViewById<X5WebView>(R.id.web_main).setOnLongClickListener {
            // Same long-press rule as elsewhere: only image hits are saved and consumed. Anything
            // else returns false.
            val hitTestResult: WebView.HitTestResult? = view?.findViewById<X5WebView>(R.id.web_main)?.hitTestResult
                    ?: return@setOnLongClickListener false
            if (hitTestResult!!.type == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                getViewModel().saveImage(requireContext(), hitTestResult.extra)
            } else {
                return@setOnLongClickListener false
            }
            return@setOnLongClickListener true
        }
        // The refresh spinner is cleared again by hideProgressBar or onLoadError once the reload
        // ends.
        requireView().findViewById<MySwipeRefreshLayout>(R.id.sr_web).setOnRefreshListener {
            requireView().findViewById<X5WebView>(R.id.web_main).reload()
        }

        // The retry control on the error panel shows a progress dialog, which hideProgressBar or
        // onLoadError dismisses.
        requireView().findViewById<TextView>(R.id.tv_reload).setOnClickListener {
            showProgressDialog()
            requireView().findViewById<X5WebView>(R.id.web_main).reload()
        }
    }

    override fun showWebView() {

    }


    override fun hideWebView() {
    }

    override fun startProgress(newProgress: Int) {
    }

    /**
     * Success path: it dismisses the dialog, hides the error panel, marks the page loaded and
     * stops the refresh spinner.
     */
    override fun hideProgressBar() {
        dismissProgressDialog()
        requireView().findViewById<LinearLayout>(R.id.ll_error).visibility = View.GONE
        isLoadFinish = true
        requireView().findViewById<MySwipeRefreshLayout>(R.id.sr_web).isRefreshing = false
    }

    /**
     * Failure path: it shows the error panel and clears isLoadFinish, so tab jumps fall back to
     * loading URLs directly.
     */
    override fun onLoadError() {
        dismissProgressDialog()
        requireView().findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
        isLoadFinish = false
        requireView().findViewById<MySwipeRefreshLayout>(R.id.sr_web).isRefreshing = false
    }

    /**
     * 底部导航跳转
     */
    fun tabJumpType(index: Int) {
        // For example, index 3 on a loaded page sends "goH5page" with "/invite", while before a
        // load it calls loadUrl(WEB_INVITE_URL). Index 1 sends "/welfare" when loaded and does
        // nothing when not loaded.
        if (isLoadFinish) {
            var type = when (index) {
                2 -> "/welfare"
                3 -> "/invite"
                4 -> "/mine"
                else -> "/welfare"
            }
            AppUtils.postCallback(requireView().findViewById(R.id.web_main), "goH5page", 1, type, "跳转对应Tab")
        } else {
            when (index) {
                2 -> requireView().findViewById<X5WebView>(R.id.web_main).loadUrl(WEB_TASK_URL)
                3 -> requireView().findViewById<X5WebView>(R.id.web_main).loadUrl(WEB_INVITE_URL)
                4 -> requireView().findViewById<X5WebView>(R.id.web_main).loadUrl(WEB_MINE_URL)
            }
        }
    }


    /**
     * Lets a caller supply the fullscreen container directly.
     */
    fun setVideoFullView(videoFullView: FrameLayout?) {
        this.videoFullView = videoFullView
    }

    override fun getVideoFullView(): FrameLayout? {
        // Prefers the stored holder, then the layout's fl_video. The result is null when neither
        // exists or the view is gone.
        return videoFullView ?: view?.findViewById(R.id.fl_video)
    }

    override fun fullViewAddView(view: View) {
        // A new FullscreenHolder is made on every call, replacing any earlier one. The video view
        // goes inside it, and the holder is then laid over the whole window through the decor
        // view.
        val decor = requireActivity().window.decorView as FrameLayout
        videoFullView = FullscreenHolder(requireContext())
        getVideoFullView()!!.addView(view)
        decor.addView(getVideoFullView())
    }

    override fun showVideoFullView() {
        // The !! throws if getVideoFullView finds no container.
        getVideoFullView()!!.visibility = View.VISIBLE;
    }

    override fun hideVideoFullView() {
        getVideoFullView()!!.visibility = View.GONE;
    }

    /**
     * Returns true only when the page had history and went back. False lets the caller handle the
     * back press, including when there is no view.
     */
    fun onWebBack(): Boolean {
        if (view?.findViewById<X5WebView>(R.id.web_main) != null) {
            if (requireView().findViewById<X5WebView>(R.id.web_main).canGoBack()) {
                requireView().findViewById<X5WebView>(R.id.web_main).goBack()
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        try {
            requireView().findViewById<X5WebView>(R.id.web_main).onResume()
            // Called after the web view resumes. An exception from either call is swallowed.
            webInterface.notifyOnResume()
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            requireView().findViewById<X5WebView>(R.id.web_main).onPause()
        } catch (e: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(messageEvent: MessageEvent) {
        try {

            when (messageEvent.type) {
                201 -> AppUtils.postCallback(requireView().findViewById(R.id.web_main), "pageInit", 1, "", "刷新h5")
                // Type 202 reloads the page. Type 10000 calls the stored WechatPaySDK.methodName,
                // but only when it is non-empty. Type 10001 uses the message text as the callback
                // name. Other types are ignored.
                202 -> requireView().findViewById<X5WebView>(R.id.web_main)?.reload()
                104 -> AppUtils.postCallback(requireView().findViewById(R.id.web_main), "gotoVip", 1, "", "跳转vip界面")
                10000 -> if (WechatPaySDK.methodName.isNotEmpty()) {
                    AppUtils.postCallback(requireView().findViewById(R.id.web_main), WechatPaySDK.methodName, 1, "", "支付成功")
                }
                10001 -> AppUtils.postCallback(requireView().findViewById(R.id.web_main), messageEvent.message.toString(), 1, "", "支付成功")
            }
        } catch (e: Exception) {
        }
    }
}
