/*
 * Tests the web tab's X5WebView through Robolectric's shadow of the WebView inside it. It covers
 * page loads, the tv91 JavaScript bridge, error and refresh handling, EventBus codes turned into
 * javascript: calls, fullscreen video, image saving and back navigation. Each test starts from
 * open(), which logs in before building the activity so the web tab loads its page. Assertions
 * read the shadow's last loaded URL, last evaluated script and invocation counters. idle() runs
 * after each action so posted work finishes first.
 */
package com.veltazo.mzhd.ui2.fragment

import android.content.pm.ActivityInfo
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.R
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.WEB_MINE_URL
import com.veltazo.mzhd.sdk.WechatPaySDK
import com.veltazo.mzhd.ui.webjs.ZsInterface
import com.veltazo.mzhd.ui2.TabMainActivity
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import com.veltazo.mzhd.view.x5.FullscreenHolder
import com.veltazo.mzhd.view.x5.X5WebView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class WebFragmentTest {
    private lateinit var main: TabMainActivity
    private val x5 get() = main.findViewById<X5WebView>(R.id.web_main)
    /**
     * x5.view is the WebView wrapped by X5WebView; its shadow records the loads, scripts and
     * reloads made on it.
     */
    private val web get() = shadowOf(x5.view as WebView)
    private fun idle() = AppDriver.runUntil(200) { false }
    /**
     * A missing script becomes an empty string, so the startsWith checks fail with the script in
     * the message instead of throwing.
     */
    private fun js() = web.lastEvaluatedJavascript ?: ""
    private fun post(type: Int, message: String = "") { EventBus.getDefault().post(MessageEvent(type, message)); idle() }

    private fun tab(id: Int) { main.findViewById<View>(id).performClick(); idle() }

    @Before fun open() {
        TestBackend.login()
        main = Robolectric.buildActivity(TabMainActivity::class.java).setup().get()
    }

    @Test
    fun loadsTheTabsPageWithTheBridgeThenSwitchesTabsInsideThePage() {
        assertEquals(TabMainActivity.FirstUrl, web.lastLoadedUrl)
        assertTrue(web.getJavascriptInterface("tv91") is ZsInterface)
        // With the page marked as loaded, the mine tab loads WEB_MINE_URL. Switching to invite
        // then keeps that URL and runs a goH5page script that names invite.
        web.performSuccessfulPageLoadClientCallbacks()
        tab(R.id.tab_mine)
        assertEquals(WEB_MINE_URL, web.lastLoadedUrl)
        tab(R.id.tab_invite)
        assertEquals(WEB_MINE_URL, web.lastLoadedUrl)
        assertTrue(js(), js().startsWith("javascript:goH5page(") && js().contains("invite"))
    }

    @Test
    fun errorPageReloadsAndPullToRefreshReloads() {
        val error = main.findViewById<View>(R.id.ll_error)
        // Error code -2 on the main URL shows the error layout, and its reload button calls reload
        // once. A later successful load plus a tab switch hides the layout again.
        web.webViewClient.onReceivedError(x5.view as WebView, -2, "offline", WEB_MINE_URL); idle()
        assertEquals(View.VISIBLE, error.visibility)
        main.findViewById<View>(R.id.tv_reload).performClick(); idle()
        assertEquals(1, web.reloadInvocations)
        web.performSuccessfulPageLoadClientCallbacks()
        tab(R.id.tab_mine)
        assertEquals(View.GONE, error.visibility)
        // Pull to refresh is fired through the private mListener field, and the second reload
        // count shows that it reloads the page.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(main.findViewById(R.id.sr_web)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(2, web.reloadInvocations)
    }

    @Test
    fun eventsBecomePageCalls() {
        // Each code maps to a script call: 201 calls pageInit and 104 calls gotoVip. 10001 calls
        // the function named in its message with a success text, 10000 calls the function named in
        // WechatPaySDK.methodName, and 202 reloads the page.
        post(201); assertTrue(js(), js().startsWith("javascript:pageInit("))
        post(104); assertTrue(js(), js().startsWith("javascript:gotoVip("))
        post(10001, "aliDone"); assertTrue(js(), js().startsWith("javascript:aliDone(") && js().contains("支付成功"))
        WechatPaySDK.methodName = "wxDone"
        post(10000); assertTrue(js(), js().startsWith("javascript:wxDone("))
        post(202); assertEquals(1, web.reloadInvocations)
    }

    @Test
    fun fullScreenVideoGoesInAHolderOverTheWindowAndBack() {
        val video = View(main)
        var hidden = false
        // The custom view is wrapped in a FullscreenHolder attached directly to the decor view,
        // and the screen is requested in landscape. Hiding calls the callback, empties the holder
        // and sets it to GONE.
        web.webChromeClient.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true }); idle()
        val holder = video.parent as FullscreenHolder
        assertTrue(holder.parent === main.window.decorView)
        assertEquals(View.VISIBLE, holder.visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.requestedOrientation)
        web.webChromeClient.onHideCustomView(); idle()
        assertTrue(hidden)
        assertEquals(View.GONE, holder.visibility)
        assertEquals(0, holder.childCount)
    }

    @Test
    fun longPressOnAnImageSavesItAndBackGoesThroughThePage() {
        // An image-type hit test result with an inline data URI makes the long press report
        // handled. The view model's saveImageLD then receives true once saving finishes.
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
            "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
        assertTrue(shadowOf(x5.view).onLongClickListener.onLongClick(x5.view))
        val saved = main.webFragment!!.getViewModel().saveImageLD
        assertTrue(AppDriver.runUntil { saved.value != null })
        assertEquals(true, saved.value)
        // With page history available, a back press after the mine tab and code 301 goes back
        // inside the page rather than leaving the activity.
        web.setCanGoBack(true)
        tab(R.id.tab_mine)
        post(301)
        main.onBackPressed()
        assertEquals(1, web.goBackInvocations)
    }

    @Test
    fun bridgeRequestAnswersAndStatusBarColourReachTheTab() {
        val zs = web.getJavascriptInterface("tv91") as ZsInterface
        val sent = TestBackend.server.requestsTo("/api/open/serve/init").size
        // httpRequest takes JSON with a url plus the name of a callback. The answer is passed to
        // javascript:initBack(...) and must contain 2000, while the backend sees exactly one more
        // init request.
        zs.httpRequest("""{"url":"${TestBackend.server.url()}api/open/serve/init"}""", "initBack")
        assertTrue(js(), AppDriver.runUntil { js().startsWith("javascript:initBack(") })
        assertTrue(js(), js().contains("2000"))
        assertEquals(sent + 1, TestBackend.server.requestsTo("/api/open/serve/init").size)
        // light keeps only the light status bar bit: isdark false clears it and isdark true sets
        // it.
        val light = { main.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR }
        zs.setStatusBarColor("""{"isdark":false}""", ""); idle()
        assertEquals(0, light())
        zs.setStatusBarColor("""{"isdark":true}""", ""); idle()
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light())
    }
}
