/*
 * Hosts the invite page in an X5 web view backed by WebViewModel. initView registers the fragment
 * on the event bus, installs chrome and page clients that report back through the IWebViewActivity
 * methods, exposes a ZsInterface to page scripts as "mzhd" and turns off pull-to-refresh. initData
 * then loads WEB_INVITE_URL and adds long-press image saving. Most IWebViewActivity callbacks are
 * left empty, so progress and full-screen video are never shown. An event of type 201 calls back
 * into the page with "pageInit".
 */
package com.veltazo.mzhd.ui2.fragment

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.tencent.smtt.sdk.WebView
import com.veltazo.mzhd.R
import com.veltazo.mzhd.WEB_INVITE_URL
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
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InviteFragment : BaseViewModelFragment<WebViewModel>(), IWebViewActivity {

    /**
     * Passes load errors and page-finished calls to the interface's own implementations.
     */
    override fun onLoadError() {
        super<IWebViewActivity>.onLoadError()
    }

    override fun onPageFinished(webView: WebView?, url: String?) {
        super<IWebViewActivity>.onPageFinished(webView, url)
    }

    override fun providerVMClass(): Class<WebViewModel>?=
        WebViewModel::class.java

    override fun setLayoutId(): Int {
        return R.layout.fragment_invite
    }


    private var mWebChromeClient: X5WebChromeClient? = null

    override fun initView() {
        registerEventBus(this)
        // The chrome client is kept in a field and the page client is created inline; both get
        // this fragment as their IWebViewActivity.
        mWebChromeClient = X5WebChromeClient(this)
        requireView().findViewById<X5WebView>(R.id.web_invite).setWebChromeClient(mWebChromeClient)
        requireView().findViewById<X5WebView>(R.id.web_invite).setWebViewClient(X5WebViewClient(this))
        // The script bridge gets the activity, this web view and the view model, and page scripts
        // reach it under the name "mzhd".
        requireView().findViewById<X5WebView>(R.id.web_invite)
            .addJavascriptInterface(
                ZsInterface(requireActivity(), requireView().findViewById(R.id.web_invite), viewModel),
                "mzhd"
            )
        requireView().findViewById<MySwipeRefreshLayout>(R.id.sr_invite).isEnabled =
            false
    }

    override fun initData() {
        view?.findViewById<X5WebView>(R.id.web_invite)?.loadUrl(WEB_INVITE_URL)
        requireView().findViewById<X5WebView>(R.id.web_invite)
            .setOnLongClickListener {
                // The hit test describes what lay under the long press; a null result returns
                // false and leaves the web view's default handling in place.
                val result = view?.findViewById<X5WebView>(R.id.web_invite)?.hitTestResult
                if (null == result) {
                    return@setOnLongClickListener false
                }
                // Only image hits are saved: the image URL in extra is passed to saveImage, and
                // returning true consumes the long press.
                if (result.type == WebView.HitTestResult.IMAGE_TYPE
                    || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                ) {
                    val extra = result.extra
                    viewModel.saveImage(requireContext(), extra)
                    return@setOnLongClickListener true
                }
                // Any other target returns false, so the web view's own long-press handling runs.
                false
            }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Keeps the web view's pause state in step with the fragment; the null-aware call
            // skips it when the view is gone, and errors are ignored.
            view?.findViewById<X5WebView>(R.id.web_invite)?.onResume()
        } catch (_: Exception) {
        }

    }

    override fun onPause() {
        super.onPause()
        try {
            view?.findViewById<X5WebView>(R.id.web_invite)?.onPause()
        } catch (_: Exception) {
        }
    }

    override fun startProgress(newProgress: Int) {

    }

    override fun hideProgressBar() {

    }

    override fun hideWebView() {

    }

    override fun showWebView() {

    }

    override fun fullViewAddView(view: View) {

    }

    /**
     * Returning null means there is no container for full-screen video.
     */
    override fun getVideoFullView(): FrameLayout? {
        return null
    }

    override fun showVideoFullView() {

    }

    override fun hideVideoFullView() {

    }

    /**
     * Runs on the main thread for each posted MessageEvent; only type 201 is handled, and any
     * exception, such as requireView failing after the view is gone, is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(messageEvent: MessageEvent) {
        try {
            when (messageEvent.type) {
                201 -> {
                    // Sends "pageInit" to the page script through AppUtils.postCallback, passing
                    // 1, an empty string and the text label as given.
                    AppUtils.postCallback(
                        requireView().findViewById<X5WebView>(R.id.web_invite),
                        "pageInit",
                        1,
                        "",
                        "刷新h5"
                    )
                }
            }
        } catch (_: Exception) {
        }
    }

}
