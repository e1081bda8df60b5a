/*
 * Checks MyX5WebViewAct, which is opened with wb_url, wb_title and show_title extras. It loads the
 * URL, shows the title and a progress bar that hides at 100, and goes back through page history
 * before finishing. It also passes pay results to the page, and on destroy it asks the tabs to
 * refresh and leaves EventBus.
 */
package com.veltazo.mzhd.ui

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.R
import com.veltazo.mzhd.sdk.WechatPaySDK
import com.veltazo.mzhd.ui.webjs.ZsInterfaceTest
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyX5WebViewActTest {
    /**
     * Returns the unstarted controller so each test chooses its own lifecycle steps.
     */
    private fun open(showTitle: Boolean = true) = Robolectric.buildActivity(MyX5WebViewAct::class.java,
        Intent().putExtra("wb_url", "https://h5.example/rule").putExtra("show_title", showTitle).putExtra("wb_title", "规则"))
    private fun web(act: MyX5WebViewAct) = shadowOf(act.webView!!.view as WebView)
    /**
     * Lets 200 ms pass after an event is posted.
     */
    private fun idle() = AppDriver.runUntil(200) { false }

    @Test
    fun opensTheUrlWithTitleAndProgress() {
        val act = open().setup().get()
        assertEquals("https://h5.example/rule", web(act).lastLoadedUrl)
        assertEquals("规则", act.findViewById<TextView>(R.id.tv_title).text)
        val bar = act.findViewById<ProgressBar>(R.id.progressBar)
        web(act).webChromeClient.onProgressChanged(act.webView!!.view as WebView, 40)
        assertEquals(40, bar.progress)
        assertEquals(View.VISIBLE, bar.visibility)
        web(act).webChromeClient.onProgressChanged(act.webView!!.view as WebView, 100)
        assertEquals(View.GONE, bar.visibility)
        // show_title false hides the whole title bar.
        assertEquals(View.GONE, open(showTitle = false).setup().get().findViewById<View>(R.id.title_bar).visibility)
    }

    @Test
    fun backGoesThroughThePageThenFinishes() {
        val act = open().setup().get()
        web(act).setCanGoBack(true)
        // A null KeyEvent is passed. With page history, the key is consumed and the page goes back
        // once.
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, null))
        assertEquals(1, web(act).goBackInvocations)
        web(act).setCanGoBack(false)
        act.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertTrue(act.isFinishing)
    }

    @Test
    fun payResultsGoToThePageAndClosingAsksTheTabsToRefresh() {
        val controller = open().setup()
        val act = controller.get()
        // Code 10001 takes the callback name from the event's data, while code 10000 takes it from
        // WechatPaySDK.methodName.
        EventBus.getDefault().post(MessageEvent(10001, "aliDone")); idle()
        assertTrue(web(act).lastEvaluatedJavascript.startsWith("javascript:aliDone("))
        WechatPaySDK.methodName = "wxDone"
        EventBus.getDefault().post(MessageEvent(10000, "")); idle()
        assertTrue(web(act).lastEvaluatedJavascript.startsWith("javascript:wxDone("))
        // Collects events posted on the bus; the expected entry reads 201:refresh_h5.
        val events = ZsInterfaceTest.Events().also { EventBus.getDefault().register(it) }
        // Destroying the activity must post 201 refresh_h5 and unregister the activity from
        // EventBus.
        controller.pause().stop().destroy()
        assertTrue(events.got.contains("201:refresh_h5"))
        assertFalse(EventBus.getDefault().isRegistered(act))
        EventBus.getDefault().unregister(events)
    }
}
