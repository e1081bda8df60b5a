/*
 * Exercises MainWebViewAct, the shell that hosts the H5 page, its tv91 bridge and the drama area,
 * and checks what it evaluates in the web view. Each test starts the shell through open. It then
 * drives it with EventBus MessageEvents, with calls the page would make, with clicks and back
 * keys, and with activity results. Answers are read from the web view shadow's last evaluated
 * script. AppDriver.runUntil is used both to wait for a condition and, with false as the
 * condition, to let a fixed time pass. Some static fields and settings are set back at the end of
 * a test for later tests.
 */
package com.veltazo.mzhd.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.core.DramaStore
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.veltazo.mzhd.DramaKit
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.sdk.DPHolder
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.sdk.WechatPaySDK
import com.veltazo.mzhd.ui.ad.FeedsAct
import com.veltazo.mzhd.ui.fragment.DramaDetailActivity
import com.veltazo.mzhd.ui.fragment.DramaFragment
import com.veltazo.mzhd.ui.webjs.ZsInterface
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class MainWebViewActTest {
    /**
     * Shadow of the platform WebView wrapped by the activity's X5WebView.
     */
    private fun web(a: MainWebViewAct) = shadowOf(a.webView!!.view as android.webkit.WebView)
    /**
     * Empty when no script has been evaluated, so startsWith checks fail instead of throwing.
     */
    private fun js(a: MainWebViewAct) = web(a).lastEvaluatedJavascript ?: ""

    /** Opens the H5 shell as a user would, with the drama SDK started, and lets the page finish loading. */
    fun open(): MainWebViewAct {
        // Read only to make sure the test backend is initialised.
        TestBackend.server
        DPHolder.instance.init(RuntimeEnvironment.getApplication())
        // Waits until the drama SDK reports started, before building the shell that needs it.
        AppDriver.runUntil { DJXSdk.isStartSuccess() }
        close() // an earlier test's shell stays open
        val a = Robolectric.buildActivity(MainWebViewAct::class.java).setup().get()
        web(a).webViewClient.onPageFinished(a.webView!!.view as android.webkit.WebView, "http://h5.example") // the page loads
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
        // Once the SDK has started, the drama area is a DramaFragment in the container.
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.container) is DramaFragment)
        a.showDrama()
        AppDriver.runUntil(200) { false }
        val drama = a.supportFragmentManager.findFragmentById(R.id.container)!!
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_video).visibility)
        // hideDrama hides both the fragment and the ll_video area, and showDrama then unhides the
        // same fragment.
        a.hideDrama()
        AppDriver.runUntil(200) { false }
        assertTrue(drama.isHidden)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_video).visibility)
        a.showDrama()
        AppDriver.runUntil(200) { false }
        assertFalse(drama.isHidden)
    }

    @Test
    fun dramaAreaWaitsForTheDramaSdkToStart() {
        TestBackend.server
        DJXSdk::class.java.getDeclaredField("sStarted").apply { isAccessible = true }.setBoolean(null, false) // as before its start
        close()
        val a = Robolectric.buildActivity(MainWebViewAct::class.java).setup().get()
        // Before the start, no drama fragment is added.
        assertNull(a.supportFragmentManager.findFragmentById(R.id.container))
        DPHolder.instance.init(RuntimeEnvironment.getApplication()) // started: EventBus 101
        // The fragment is added once the start is announced, without rebuilding the shell.
        assertTrue(AppDriver.runUntil { a.supportFragmentManager.findFragmentById(R.id.container) is DramaFragment })
    }

    @Test
    fun eventCodesBecomePageCalls() {
        val a = open()
        // Each EventBus code must make the shell call the named page function as javascript:name(.
        // Every event here carries the drama id 7100001.
        val calls = mapOf(104 to "gotoVip", 10086 to "goH5page", 112 to "goVideo", 105 to "handleShare", 106 to "setLike",
            107 to "setCollect", 108 to "getLikeCollectStatus", 113 to "getUnLock", 999 to "h5Log", 111 to "videoPause", 103 to "getFollowList")
        for ((code, fn) in calls) {
            EventBus.getDefault().post(MessageEvent(code, "7100001"))
            // The failure message shows the code and the last script.
            assertTrue("$code -> ${js(a)}", js(a).startsWith("javascript:$fn("))
        }
        WechatPaySDK.methodName = "payDone"
        // Code 10000 calls the function named in WechatPaySDK.methodName and then clears that
        // field to an empty string.
        EventBus.getDefault().post(MessageEvent(10000, ""))
        assertTrue(js(a).startsWith("javascript:payDone("))
        assertEquals("", WechatPaySDK.methodName)
        DramaLocalManager.homeDramaPlayTime("7100002", "3")
        AppDriver.runUntil(300) { false }
        // Code 201 sends the home drama timer's report, which contains its drama id.
        EventBus.getDefault().post(MessageEvent(201, "7100002"))
        assertTrue(js(a).startsWith("javascript:reportTime(") && js(a).contains("7100002"))
        DramaLocalManager.detailDramaPlayTime("7100003", "2")
        AppDriver.runUntil(300) { false }
        // Code 202 with detail_report sends the detail timer's report instead.
        EventBus.getDefault().post(MessageEvent(202, "detail_report"))
        assertTrue(js(a).startsWith("javascript:reportTime(") && js(a).contains("7100003"))
    }

    @Test
    fun debugUrlLoaderBackAndFeedsResult() {
        val a = open()
        a.findViewById<View>(R.id.fb_button).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rl_url).visibility)
        // The surrounding spaces must be trimmed before the URL is loaded and kept under
        // sp.test.url.
        a.findViewById<EditText>(R.id.et_url).setText(" http://test.example/page ")
        a.findViewById<View>(R.id.btn_load).performClick()
        assertEquals("http://test.example/page", web(a).lastLoadedUrl)
        assertEquals("http://test.example/page", SpUtil.getString("sp.test.url"))
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_url).visibility)

        web(a).setCanGoBack(true)
        var hidden = false // a page video in full screen: back leaves full screen first
        val video = View(a)
        // The custom view is placed in a holder on the decor view. The lambda is the callback that
        // leaving full screen must call.
        a.mWebChromeClient.onShowCustomView(video) { hidden = true }
        val holder = video.parent as View
        assertTrue(holder.parent === a.window.decorView && holder.visibility == View.VISIBLE)
        // The first back leaves full screen and hides the holder without going back in the page.
        // The second back goes back once.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(hidden && holder.visibility == View.GONE)
        assertEquals(0, web(a).goBackInvocations)
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, web(a).goBackInvocations)

        // Starts FeedsAct for a result with timer_min 5. A result code of -1 with timer_end 7 must
        // give feedsBack code 1 with data 7.
        a.startFeedsAdActivity("feedsBack", 5)
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(FeedsAct::class.java.name, started.intent.component!!.className)
        assertEquals(5, started.intent.getIntExtra("timer_min", 0))
        shadowOf(a).receiveResult(started.intent, -1, Intent().putExtra("timer_end", 7))
        assertEquals("javascript:feedsBack('{\"code\":1,\"data\":\"7\",\"msg\":\"回传时间\"}')", js(a))

        web(a).setCanGoBack(false)
        // With no page history, back finishes the shell.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(a.isFinishing)
    }

    @Test
    fun newUserAndRewardPopupsAnswerThePage() {
        ShadowChoreographer.setPaused(true) // frames only as time passes: the popup's coin flips forever
        val a = open()
        // Not signed in: the open button starts LoginActivity, and the close button answers
        // newUserBack with a payload containing 102.
        a.showNewUserPop("2888", "newUserBack")
        AppDriver.runUntil(200) { false }
        assertTrue(AppDriver.visibleTexts(a).contains("2888金币"))
        a.window.decorView.findViewById<View>(R.id.img_open).performClick()
        assertEquals("com.veltazo.mzhd.ui2.LoginActivity", shadowOf(a).nextStartedActivity.component!!.className)
        a.window.decorView.findViewById<View>(R.id.img_close).performClick()
        assertTrue(js(a).startsWith("javascript:newUserBack(") && js(a).contains("102"))
        SpUtil.put("sp.user.access_token", "token-1") // signed in: the coin flips, then the page is asked for the reward
        a.showNewUserPop("2888", "newUserBack")
        AppDriver.runUntil(200) { false }
        a.window.decorView.findViewById<View>(R.id.img_open).performClick()
        // Signed in: the open button leads to a getNewReward call within 1.5 seconds, and the
        // popup goes within another second.
        assertTrue(AppDriver.runUntil(1500) { js(a).startsWith("javascript:getNewReward(") })
        assertTrue(AppDriver.runUntil(1000) { a.window.decorView.findViewById<View>(R.id.img_open) == null })

        // With a reward of 100, the double button must show +200. After a second, the reward
        // button answers rewardBack with an isDouble field.
        a.showUserRewardPop("100", "u1", "rewardBack")
        AppDriver.runUntil(200) { false }
        DramaKit.tap(a.window.decorView.findViewById(R.id.fl_double))
        AppDriver.runUntil { AppDriver.visibleTexts(a).contains("+200") }
        assertTrue(AppDriver.visibleTexts(a).contains("+200"))
        AppDriver.runUntil(1000) { false }
        DramaKit.tap(a.window.decorView.findViewById(R.id.fl_reward))
        assertTrue(js(a).startsWith("javascript:rewardBack(") && js(a).contains("isDouble"))
    }

    @Test
    fun likeCollectStatusReachTheDramaArea() {
        val a = open()
        // A like count of 12 is shown in tv_zan, and the collect flag selects tv_collect.
        a.setLikeStatus(1, "12")
        a.setCollectStatus(1, "34")
        assertEquals("12", a.findViewById<TextView>(R.id.tv_zan).text.toString())
        assertTrue(a.findViewById<TextView>(R.id.tv_collect).isSelected)
    }

    @Test
    fun lastWatchedCardCollapsesToTheMiniCoverThatOpensTheDrama() {
        (DJXSdk.service() as DramaStore).recordWatch(7100003L, 5)
        // The watch record above at episode 5, together with this last drama id, gives the card
        // its title and its line for episode 5.
        SpUtil.put("sp.drama.last.id", "7100003")
        val a = open()
        AppDriver.runUntil(1000) { false }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rl_drama_info).visibility)
        assertEquals(DramaKit.drama(7100003L).title, a.findViewById<TextView>(R.id.tv_home_title).text.toString())
        assertEquals("上次看到第5集", a.findViewById<TextView>(R.id.tv_home_index).text.toString())
        // After five more seconds, the card collapses to the mini cover rl_last_drama.
        AppDriver.runUntil(5000) { false }
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_drama_info).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rl_last_drama).visibility)
        // The mini cover's play button opens DramaDetailActivity for a result with that drama, and
        // the mini cover hides itself.
        a.findViewById<View>(R.id.img_float_play).performClick()
        assertEquals(DramaDetailActivity::class.java.name, shadowOf(a).nextStartedActivityForResult.intent.component!!.className)
        assertEquals(7100003L, DramaDetailActivity.outerDrama!!.id)
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_last_drama).visibility)
    }

    @Test
    fun tappingTheLastWatchedCardOpensTheDramaAndTheDetailKeepsTheMiniCoverAway() {
        // There is no watch record this time, and the card is opened from tv_jump_pre instead.
        SpUtil.put("sp.drama.last.id", "7100004")
        val a = open()
        AppDriver.runUntil(1000) { false }
        a.findViewById<View>(R.id.tv_jump_pre).performClick()
        assertEquals(7100004L, DramaDetailActivity.outerDrama!!.id)
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_drama_info).visibility)
        EventBus.getDefault().post(MessageEvent(110, "hide_float")) // the detail page, once open
        // With the hide_float event posted, the mini cover must not appear after five seconds, and
        // lastDramaInfo is cleared.
        AppDriver.runUntil(5000) { false }
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_last_drama).visibility)
        assertNull(MainWebViewAct.lastDramaInfo)
        // enterFrom is static, so it is set back to DEFAULT for later tests.
        DramaDetailActivity.enterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT
    }

    @Test
    fun deviceWithUsbDebuggingIsAskedToTurnItOffAndTheShellCloses() {
        // USB debugging is turned on before open, so the shell sees it while starting.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ADB_ENABLED, 1)
        val a = open()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.contains("USB调试"))
        // The dialog's positive button must lead to the shell finishing within 500 ms.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppDriver.runUntil(500) { a.isFinishing })
        // Turned off again so later shells start without the dialog.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ADB_ENABLED, 0)
    }

    @Test
    fun longPressSavesAnImageAndAChosenFileReachesThePage() {
        val a = open()
        // The long-pressed spot is an image given as a base64 data URI.
        web(a).setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.IMAGE_TYPE,
            "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
        // The long-click handler takes the press, and the save ends with a success toast.
        assertTrue(shadowOf(a.webView!!.view).onLongClickListener.onLongClick(a.webView!!.view))
        assertTrue(AppDriver.runUntil { ShadowToast.getTextOfLatestToast() == "保存成功！" })

        var chosen: Array<Uri>? = null
        // The lambda stands in for the page's file callback. The chooser is started for a result,
        // and the returned content URI must reach the callback as its only entry.
        a.mWebChromeClient.onShowFileChooser(a.webView, { chosen = it }, null)
        val started = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        assertEquals("content://media/1", chosen!!.single().toString())
    }
}
