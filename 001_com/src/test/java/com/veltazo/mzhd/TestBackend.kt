package com.veltazo.mzhd

import backend.MzhdBackend
import com.veltazo.mzhd.ui2.viewmodel.UserViewModel
import com.veltazo.mzhd.utils.AppUtils

/** One backend stand-in per Robolectric sandbox: RetrofitHelper keeps the base URL it first read. */
object TestBackend {
    /**
     * Started lazily on first use, once per sandbox, because the app keeps the base URL it read
     * first.
     */
    val server: MzhdBackend by lazy { MzhdBackend.startForApp() }

    /** Signs a new WeChat user in through the app's own login call; returns the saved token. */
    fun login(openid: String = "openid-" + System.nanoTime()): String {
        // Another test may have left the server failing.
        server.failing = false
        UserViewModel().wechatLogin("""{"openid":"$openid","unionid":"u-$openid","nickname":"tester"}""")
        // Waits for this login's own token and user: an answer left from an earlier test may save another user first.
        check(AppDriver.runUntil { server.usersByToken[AppUtils.getToken()]?.let { it.openid == openid && it.userId == AppUtils.getUserId() } == true }) { "login did not finish" }
        return AppUtils.getToken()
    }
}
