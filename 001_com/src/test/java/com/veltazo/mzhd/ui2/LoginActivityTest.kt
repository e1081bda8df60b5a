/*
 * Tests LoginActivity and the AppUtils login gate against TestBackend. In the sign-in test the
 * test class subscribes to EventBus and collects MessageEvent types into events; tearDown
 * unregisters it and clears the UMShareAPI stub. The login button is walked through its refusals
 * in order: agreement unchecked, required package missing, platform info unavailable. Finally a
 * stubbed profile makes the activity post a login request and finish. Other tests cover the
 * agreement and privacy links, the gate that opens LoginActivity until a user is signed in, and
 * the analytics calls across a full lifecycle.
 */
package com.veltazo.mzhd.ui2

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.CheckBox
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.DramaKit
import com.veltazo.mzhd.R
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.ui.MyX5WebViewAct
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val backend = TestBackend.server
    private val app get() = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<Int>()

    @Subscribe fun on(event: MessageEvent) { events += event.type }
    @After fun tearDown() { UMShareAPI.setStubPlatformInfo(null); EventBus.getDefault().unregister(this) }

    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    /**
     * Idles the main looper for one second, taps the view and runs the driver for 200. It then
     * returns the latest toast text, which is still an earlier toast if this tap showed none.
     */
    private fun LoginActivity.tap(id: Int): String? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        DramaKit.tap(findViewById(id))
        AppDriver.runUntil(200) { false }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun signsInWithWeChatOnceAgreedAndInstalled() {
        EventBus.getDefault().register(this)
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", "10001"))
        val login = open()
        assertEquals("请先阅读《用户协议》和《隐私协议》", login.tap(R.id.tv_login))
        login.findViewById<CheckBox>(R.id.cb_check).isChecked = true
        assertEquals("确认微信是否安装!", login.tap(R.id.tv_login))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        assertEquals("WEIXIN sign-in is not available", login.tap(R.id.tv_login))
        // No request may carry the stubbed openid before the stub exists.
        assertTrue(backend.requestsTo("/api/user/login/wechat").none { it.body.contains("wx-open") })
        UMShareAPI.setStubPlatformInfo(mapOf("openid" to "wx-open", "uid" to "wx-union", "name" to "阿明", "iconurl" to "http://img.example/a.png", "gender" to "男"))
        login.tap(R.id.tv_login)
        assertTrue(AppDriver.runUntil { login.isFinishing })
        val body = JSONObject(backend.requestsTo("/api/user/login/wechat").last().body)
        // The request's unionid field must carry the platform's uid value, and share_uid must come
        // from the clipboard.
        assertEquals("wx-open|wx-union|阿明|http://img.example/a.png|男|10001", listOf("openid", "unionid", "nickname", "avatar", "gender", "share_uid").joinToString("|") { body.getString(it) })
        assertTrue(body.getString("vol_id").endsWith(".login"))
        // The token saved by AppUtils must map to the backend user created for this openid, and
        // the saved user id must match that user.
        assertEquals("wx-open", backend.usersByToken[AppUtils.getToken()]!!.openid)
        assertEquals(backend.usersByToken[AppUtils.getToken()]!!.userId, AppUtils.getUserId())
        assertEquals("阿明", SpUtil.getString("sp.user.name"))
        // Only these three event types are kept. They must have arrived in this order, though
        // other events may come between them.
        assertEquals(listOf(2001, 202, 306), events.filter { it in setOf(2001, 202, 306) })
    }

    @Test
    fun agreementAndPrivacyOpenTheirPages() {
        val login = open()
        for ((id, title) in listOf(R.id.tv_agreement to "用户服务协议", R.id.tv_privacy to "隐私政策")) {
            login.tap(id)
            val next = shadowOf(login).nextStartedActivity
            assertEquals(MyX5WebViewAct::class.java.name, next.component!!.className)
            assertEquals(title, next.getStringExtra("wb_title"))
            assertTrue(next.getStringExtra("wb_url")!!.startsWith("https://"))
        }
    }

    @Test
    fun loginGateOpensLoginUntilSignedInAndLogoutClearsTheUser() {
        val main = Robolectric.buildActivity(Activity::class.java).setup().get()
        // isLogin with true starts LoginActivity while signed out. Once signed in it returns true
        // and starts nothing.
        assertFalse(AppUtils.isLogin(main, true))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        TestBackend.login()
        assertTrue(AppUtils.isLogin(main, true))
        assertEquals(null, shadowOf(main).nextStartedActivity)
        AppUtils.logout()
        // The concatenation is empty only when both the token and the user id are empty.
        assertEquals("", AppUtils.getToken() + AppUtils.getUserId())
        assertFalse(AppUtils.isLogin(main))
    }

    @Test
    fun umengAnalyticsFollowTheScreenWithoutHarm() {
        // Runs the whole lifecycle and then onKillProcess. Passing means none of these calls threw
        // and the activity reached destroyed.
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup().pause().stop().destroy()
        MobclickAgent.onKillProcess(app)
        assertTrue(controller.get().isDestroyed)
    }
}
