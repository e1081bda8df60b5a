/*
 * Opens MyX5WebViewAct on a payment page and calls the Alipay SDK offline. It does this through
 * the page's "tv91" JavaScript interface and through AlipaySDK.aliPayAuthV2. It reads each result
 * from the last script the shadow WebView evaluated. MessageEvent types posted on EventBus are
 * collected so a test can check which events were never sent.
 */
package com.veltazo.mzhd.sdk

import android.content.Intent
import android.os.Looper
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.ui.MyX5WebViewAct
import com.veltazo.mzhd.ui.webjs.ZsInterface
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The real Alipay SDK offline: payV2 / authV2 answer 4000, OpenAuthTask 4001. */
@RunWith(RobolectricTestRunner::class)
class AlipaySDKTest {
    /**
     * Gets every MessageEvent type posted while the test is registered.
     */
    private val events = mutableListOf<Int>()
    private lateinit var page: MyX5WebViewAct
    /**
     * Re-read on each use, so it follows the current page's WebView.
     */
    private val web get() = shadowOf(page.webView!!.view as android.webkit.WebView)

    @Subscribe fun on(event: MessageEvent) { events += event.type }

    @Before fun setUp() {
        // Runs 4 s of queued main-looper work before the test registers and opens the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        EventBus.getDefault().register(this)
        val intent = Intent(RuntimeEnvironment.getApplication(), MyX5WebViewAct::class.java).putExtra("wb_url", "https://h5.example/pay")
        page = Robolectric.buildActivity(MyX5WebViewAct::class.java, intent).setup().get()
    }
    /**
     * Unregistering keeps this instance from collecting events after its test has ended.
     */
    @After fun tearDown() = EventBus.getDefault().unregister(this)

    /**
     * Waits up to waitMs for the last evaluated script to call method. It then parses the JSON
     * between "('" and the last "')". For example, javascript:payBack('{"code":4000}') gives
     * {"code":4000}. It returns null if the last script calls something else or nothing arrived in
     * time.
     */
    private fun answer(method: String, waitMs: Long = 15000): JSONObject? {
        AppDriver.runUntil(waitMs) { web.lastEvaluatedJavascript?.contains("$method(") == true }
        return web.lastEvaluatedJavascript?.takeIf { it.contains("$method(") }?.let { JSONObject(it.substringAfter("('").substringBeforeLast("')")) }
    }

    @Test
    fun unpaidOrderReachesThePageWithItsStatusAndNoSuccessEvent() {
        (web.getJavascriptInterface("tv91") as ZsInterface).aliPay("""{"orderInfo":"app_id=1&biz_content=%7B%7D&sign=x"}""", "payBack")
        val result = answer("payBack")!!
        assertEquals(4000, result.getInt("code"))
        assertEquals("支付失败，请重试!", result.getString("msg"))
        // The unpaid order must not have posted event type 10001.
        assertTrue(10001 !in events)
    }

    @Test
    fun authV2StatusReachesThePageAndAccountAuthPostsNothingUnlessGranted() {
        // Called directly rather than through the page interface, with the page's own WebView to
        // answer.
        AlipaySDK.aliPayAuthV2(page, page.webView!!, "apiname=com.alipay.account.auth&app_id=1", "authBack")
        assertEquals(4000, answer("authBack")!!.getInt("code"))
        (web.getJavascriptInterface("tv91") as ZsInterface).aliPayAuth("""{"authInfo":"https://authweb.alipay.com/auth?app_id=1"}""", "openAuthBack")
        // A 2 s wait that ends in null means the page was never answered for openAuthBack.
        assertEquals(null, answer("openAuthBack", 2000))
    }
}
