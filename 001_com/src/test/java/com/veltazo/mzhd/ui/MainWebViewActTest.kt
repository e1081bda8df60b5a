package com.veltazo.mzhd.ui

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bytedance.sdk.djx.DJXSdk
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.sdk.DPHolder
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.sdk.WechatPaySDK
import com.veltazo.mzhd.ui.ad.FeedsAct
import com.veltazo.mzhd.ui.fragment.DramaFragment
import com.veltazo.mzhd.ui.webjs.ZsInterface
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainWebViewActTest {
    private fun web(a: MainWebViewAct) = shadowOf(a.webView!!.view as android.webkit.WebView)
    private fun js(a: MainWebViewAct) = web(a).lastEvaluatedJavascript ?: ""

    /** Opens the H5 shell as a user would, with the drama SDK started, and lets the page finish loading. */
    fun open(): MainWebViewAct {
        TestBackend.server
        DPHolder.instance.init(RuntimeEnvironment.getApplication())
        AppDriver.runUntil { DJXSdk.isStartSuccess() }
        MainWebViewAct.instance?.let { EventBus.getDefault().unregister(it) } // an earlier test's shell stays open
        val a = Robolectric.buildActivity(MainWebViewAct::class.java).setup().get()
        web(a).performSuccessfulPageLoadClientCallbacks()
        a.showDrama() // the page shows the drama area; its pager fills once laid out
        AppDriver.runUntil(300) { false }
        return a
    }

    /** The shell stays open after a test: take it off the bus, as its onDestroy would, so later tests' events don't reach it. */
    @After fun close() { MainWebViewAct.instance?.let { EventBus.getDefault().unregister(it) } }

    @Test
    fun loadsHomeWithBridgeAndDramaArea() {
        val a = open()
        assertEquals("http://h5.example", web(a).lastLoadedUrl)
        assertTrue(web(a).getJavascriptInterface("tv91") is ZsInterface)
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.container) is DramaFragment)
        a.showDrama()
        AppDriver.runUntil(200) { false }
        val drama = a.supportFragmentManager.findFragmentById(R.id.container)!!
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_video).visibility)
        a.hideDrama()
        AppDriver.runUntil(200) { false }
        assertTrue(drama.isHidden)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_video).visibility)
        a.showDrama()
        AppDriver.runUntil(200) { false }
        assertFalse(drama.isHidden)
    }

    @Test
    fun eventCodesBecomePageCalls() {
        val a = open()
        val calls = mapOf(104 to "gotoVip", 10086 to "goH5page", 112 to "goVideo", 105 to "handleShare", 106 to "setLike",
            107 to "setCollect", 108 to "getLikeCollectStatus", 113 to "getUnLock", 999 to "h5Log", 111 to "videoPause", 103 to "getFollowList")
        for ((code, fn) in calls) {
            EventBus.getDefault().post(MessageEvent(code, "7100001"))
            assertTrue("$code -> ${js(a)}", js(a).startsWith("javascript:$fn("))
        }
        WechatPaySDK.methodName = "payDone"
        EventBus.getDefault().post(MessageEvent(10000, ""))
        assertTrue(js(a).startsWith("javascript:payDone("))
        assertEquals("", WechatPaySDK.methodName)
        DramaLocalManager.homeDramaPlayTime("7100002", "3")
        AppDriver.runUntil(300) { false }
        EventBus.getDefault().post(MessageEvent(201, "7100002"))
        assertTrue(js(a).startsWith("javascript:reportTime(") && js(a).contains("7100002"))
        DramaLocalManager.detailDramaPlayTime("7100003", "2")
        AppDriver.runUntil(300) { false }
        EventBus.getDefault().post(MessageEvent(202, "detail_report"))
        assertTrue(js(a).startsWith("javascript:reportTime(") && js(a).contains("7100003"))
    }

    @Test
    fun debugUrlLoaderBackAndFeedsResult() {
        val a = open()
        a.findViewById<View>(R.id.fb_button).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rl_url).visibility)
        a.findViewById<EditText>(R.id.et_url).setText(" http://test.example/page ")
        a.findViewById<View>(R.id.btn_load).performClick()
        assertEquals("http://test.example/page", web(a).lastLoadedUrl)
        assertEquals("http://test.example/page", SpUtil.getString("sp.test.url"))
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_url).visibility)

        web(a).setCanGoBack(true)
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, web(a).goBackInvocations)

        a.startFeedsAdActivity("feedsBack", 5)
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(FeedsAct::class.java.name, started.intent.component!!.className)
        assertEquals(5, started.intent.getIntExtra("timer_min", 0))
        shadowOf(a).receiveResult(started.intent, -1, Intent().putExtra("timer_end", 7))
        assertEquals("javascript:feedsBack('{\"code\":1,\"data\":\"7\",\"msg\":\"回传时间\"}')", js(a))

        web(a).setCanGoBack(false)
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(a.isFinishing)
    }

    @Test
    fun newUserAndRewardPopupsAnswerThePage() {
        val a = open()
        a.showNewUserPop("2888", "newUserBack")
        AppDriver.runUntil(200) { false }
        assertTrue(AppDriver.visibleTexts(a).contains("2888金币"))
        a.window.decorView.findViewById<View>(R.id.img_open).performClick()
        assertEquals("com.veltazo.mzhd.ui2.LoginActivity", shadowOf(a).nextStartedActivity.component!!.className)
        a.window.decorView.findViewById<View>(R.id.img_close).performClick()
        assertTrue(js(a).startsWith("javascript:newUserBack(") && js(a).contains("102"))

        a.showUserRewardPop("100", "u1", "rewardBack")
        AppDriver.runUntil(200) { false }
        a.window.decorView.findViewById<View>(R.id.fl_double).performClick()
        AppDriver.runUntil { AppDriver.visibleTexts(a).contains("+200") }
        assertTrue(AppDriver.visibleTexts(a).contains("+200"))
        AppDriver.runUntil(1000) { false }
        a.window.decorView.findViewById<View>(R.id.fl_reward).performClick()
        assertTrue(js(a).startsWith("javascript:rewardBack(") && js(a).contains("isDouble"))
    }

    @Test
    fun likeCollectStatusReachTheDramaArea() {
        val a = open()
        a.setLikeStatus(1, "12")
        a.setCollectStatus(1, "34")
        assertEquals("12", a.findViewById<TextView>(R.id.tv_zan).text.toString())
        assertTrue(a.findViewById<TextView>(R.id.tv_collect).isSelected)
    }
}
