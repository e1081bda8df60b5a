/*
 * Tests Utils.dramaShare on a plain activity. Without the com.tencent.mm package it only toasts
 * error 2008. Once that package is installed and a user is logged in, it starts an intent aimed at
 * that package with a subject naming the drama, a landing link that carries the user id, and the
 * cover URI as a stream, then toasts success.
 */
package com.veltazo.mzhd.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DramaShareTest {
    @Test
    fun dramaLinkWithTheUserIdGoesToWeChatOnlyWhenInstalled() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Utils.dramaShare(activity, "7", "逆袭", "http://img.example/cover.png")
        AppDriver.runUntil(200) { false }
        // Nothing is installed at first, so the first share fails with this toast before any
        // intent starts.
        assertEquals("错误码：2008 错误信息：没有安装应用", ShadowToast.getTextOfLatestToast())
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        TestBackend.login()
        Utils.dramaShare(activity, "7", "逆袭", "http://img.example/cover.png")
        AppDriver.runUntil(200) { false }
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.tencent.mm", sent.`package`)
        assertEquals("我正在观看《逆袭》，快来一起看吧！", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        // The link embeds AppUtils.getUserId(), which is why login happens before the second
        // share.
        assertEquals("看剧领福利，每日领不停尽在熊掌乐园\nhttp://share.example/applanding?shifuId=${AppUtils.getUserId()}&package=com.veltazo.mzhd",
            sent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(Uri.parse("http://img.example/cover.png"), sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
    }
}
