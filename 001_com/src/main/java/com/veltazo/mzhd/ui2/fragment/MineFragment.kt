/*
 * Hosts an X5 web view that loads WEB_MINE_URL and lets the page call into the app through
 * ZsInterface, exposed to its JavaScript as "mzhd". initView attaches the chrome and web clients,
 * with this fragment as their IWebViewActivity callback, and registers for EventBus. initData
 * loads the page and adds long-press image saving. Lifecycle calls are passed on to the web view,
 * and event type 201 calls the page's "pageInit" function. Every IWebViewActivity hook is empty,
 * so no progress or full-screen video UI appears.
 */
package com.veltazo.mzhd.ui2.fragment

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.tencent.smtt.sdk.WebView
import com.veltazo.mzhd.R
import com.veltazo.mzhd.WEB_MINE_URL
import com.veltazo.mzhd.base.BaseViewModelFragment
import com.veltazo.mzhd.ui.webjs.WebViewModel
import com.veltazo.mzhd.ui.webjs.ZsInterface
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import com.veltazo.mzhd.view.MySwipeRefreshLayout
import com.veltazo.mzhd.view.x5.IWebViewActivity
import com.veltazo.mzhd.view.x5.X5WebChromeClient
import com.veltazo.mzhd.view.x5.X5WebView
import com.veltazo.mzhd.view.x5.X5WebViewClient
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseViewModelFragment<WebViewModel>(), IWebViewActivity {

    /**
     * Set only in initView; because it is lateinit, reading it before then throws.
     */
    private lateinit var mWebChromeClient: X5WebChromeClient

    override fun setLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun providerVMClass(): Class<WebViewModel>? {
        return WebViewModel::class.java
    }

    override fun initView() {
        // Registration is needed for the @Subscribe method event below to receive MessageEvent
        // posts.
        registerEventBus(this)
        mWebChromeClient = X5WebChromeClient(this)
        web_mine.webChromeClient = mWebChromeClient
        web_mine.webViewClient = X5WebViewClient(this)
        // The bridge receives the activity, this web view and the view model, so page-side calls
        // can act on both the UI and the view model.
        web_mine.addJavascriptInterface(ZsInterface(requireActivity(), web_mine, viewModel), "mzhd")
        // Pull-to-refresh stays off, because nothing in this file turns it back on.
        sr_mine.isEnabled = false
    }

    override fun initData() {
        web_mine.loadUrl(WEB_MINE_URL)
        // Long-pressing an image saves it
        web_mine.setOnLongClickListener {
            // If there is no hit-test result, returning false leaves the long press unconsumed.
            val type = web_mine?.hitTestResult ?: return@setOnLongClickListener false
            // For these two image hit types the result's extra holds the image URL, which is
            // handed to saveImage; returning true consumes the press.
            if (type.type == WebView.HitTestResult.IMAGE_TYPE || type.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                viewModel.saveImage(requireContext(), type.extra)
                true
            } else {
                false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Any exception from the web view is swallowed, so the fragment's own lifecycle still
        // completes.
        try { web_mine.onResume() } catch (e: Exception) {}
    }

    override fun onPause() {
        super.onPause()
        try { web_mine.onPause() } catch (e: Exception) {}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(messageEvent: MessageEvent) {
        try {
            // Only type 201 is acted on; any other type is ignored.
            when (messageEvent.type) {
                // Ask the H5 page to reload itself
                201 -> AppUtils.postCallback(web_mine, "pageInit", 1, "", "刷新h5")
            }
        } catch (e: Exception) {
        }
    }


    /**
     * The fragment provides no full-screen container: this hook does nothing and getVideoFullView
     * returns null.
     */
    override fun fullViewAddView(view: View) {

    }

    override fun getVideoFullView(): FrameLayout? {
        return null
    }

    override fun startProgress(newProgress: Int) {

    }

    override fun showWebView() {

    }

    override fun hideWebView() {

    }

    override fun showVideoFullView() {

    }

    override fun hideVideoFullView() {

    }

    override fun hideProgressBar() {

    }

}
