/*
 * Shows the task web page (WEB_TASK_URL) in an X5WebView inside a ViewModel-backed fragment, and
 * acts as its own IWebViewActivity so the chrome and page clients call back into it. initView
 * attaches the clients, exposes a ZsInterface to page scripts and turns off swipe-to-refresh.
 * initData loads the page and adds saving of an image on long press. The web view is paused and
 * resumed with the fragment. EventBus messages of type 201 are forwarded to the page through
 * AppUtils.postCallback. The progress, show/hide and video callbacks do nothing here.
 */
package com.veltazo.mzhd.ui2.fragment

import android.app.Activity
import android.view.View
import android.widget.FrameLayout

import com.tencent.smtt.sdk.WebView
import com.veltazo.mzhd.R
import com.veltazo.mzhd.WEB_TASK_URL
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

class TaskFragment : BaseViewModelFragment<WebViewModel>(), IWebViewActivity {
    private lateinit var mWebChromeClient: X5WebChromeClient

    override fun providerVMClass(): Class<WebViewModel> = WebViewModel::class.java

    override fun setLayoutId(): Int = R.layout.fragment_task

    override fun initView() {
        // Registers with EventBus so that event() receives MessageEvent posts on the main thread.
        registerEventBus(this)
        mWebChromeClient = X5WebChromeClient(this)
        requireView().findViewById<X5WebView>(R.id.web_task).setWebChromeClient(mWebChromeClient)
        requireView().findViewById<X5WebView>(R.id.web_task).setWebViewClient(X5WebViewClient(this))
        // Page scripts reach the ZsInterface under the name "mzhd". The interface gets the
        // activity, this same web view and the fragment's view model.
        requireView().findViewById<X5WebView>(R.id.web_task).addJavascriptInterface(ZsInterface(
                requireActivity(), requireView().findViewById<X5WebView>(R.id.web_task), getViewModel()), "mzhd")
        // Disabled, so a pull gesture never reloads this page.
        requireView().findViewById<MySwipeRefreshLayout>(R.id.sr_task).isEnabled = false
    }

    override fun initData() {
        requireView().findViewById<X5WebView>(R.id.web_task).loadUrl(WEB_TASK_URL)
        requireView().findViewById<X5WebView>(R.id.web_task).setOnLongClickListener {
            // If the view is gone or there is no hit result, returning false leaves the long press
            // to default handling.
            val hitTestResult: WebView.HitTestResult? = view?.findViewById<X5WebView>(R.id.web_task)?.getHitTestResult()
                    ?: return@setOnLongClickListener false
            // Only image hits are handled. For these types, extra carries the image source given
            // to saveImage, and returning true consumes the press.
            if (hitTestResult!!.type == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                getViewModel().saveImage(requireContext(), hitTestResult.extra)
            } else {
                return@setOnLongClickListener false
            }
            return@setOnLongClickListener true
        }
    }

    override fun showWebView() {

    }

    override fun hideWebView() {

    }

    override fun startProgress(newProgress: Int) {
    }

    override fun hideProgressBar() {
    }


    /**
     * With no container, this fragment has nowhere to place fullscreen video.
     */
    override fun getVideoFullView(): FrameLayout? {
        return null
    }

    override fun fullViewAddView(view: View) {
    }

    override fun showVideoFullView() {}

    override fun hideVideoFullView() {}

    override fun onResume() {
        super.onResume()
        // requireView throws IllegalStateException when there is no view. The empty catch makes
        // that a no-op.
        try {
            requireView().findViewById<X5WebView>(R.id.web_task).onResume();
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            requireView().findViewById<X5WebView>(R.id.web_task).onPause();
        } catch (e: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(messageEvent: MessageEvent) {
        try {
            // Only type 201 triggers a page callback. Every other type is ignored.
            when (messageEvent.type) {
                201 -> AppUtils.postCallback(requireView().findViewById(R.id.web_task), "pageInit", 1, "", "刷新h5")
            }
        } catch (e: Exception) {
        }
    }
}
