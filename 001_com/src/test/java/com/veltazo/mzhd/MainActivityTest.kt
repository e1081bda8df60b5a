/*
 * Runs MainActivity with Robolectric and presses its demo buttons one after another, checking what
 * each one does. Along the way it checks the phone-state permission request made at setup, the
 * intents started for the web and video screens, and a posted notification's title. The last
 * button opens the picture selector.
 */
package com.veltazo.mzhd

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import com.veltazo.mzhd.ui.HuoshanVideoAct
import com.veltazo.mzhd.ui.MainWebViewAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun demoMenuOpensItsScreensAndAsksPermissions() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The permission request is made during setup, before any button is pressed.
        assertTrue(shadowOf(a).lastRequestedPermission.requestedPermissions.contains("android.permission.READ_PHONE_STATE"))
        a.findViewById<View>(R.id.btn_web).performClick()
        // nextStartedActivity removes the intent it returns, so each click's intent is checked on
        // its own.
        assertEquals(MainWebViewAct::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.findViewById<View>(R.id.btn_yl_video).performClick()
        val video = shadowOf(a).nextStartedActivity
        assertEquals(HuoshanVideoAct::class.java.name, video.component!!.className)
        // The video screen is opened with the int extra "type" set to 3.
        assertEquals(3, video.getIntExtra("type", 0))
        a.findViewById<View>(R.id.btn_mogu_list).performClick()
        // single() also checks that the button posts exactly one notification.
        val n = shadowOf(a.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("通知标题", n.extras.getString(Notification.EXTRA_TITLE))
        // Lets the main looper run work queued for the next second before the picture selector is
        // opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // PictureSelector ignores a second open within 600 ms of its clock, which restarts with each test
        com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        a.findViewById<View>(R.id.btn_video).performClick()
        assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity", shadowOf(a).nextStartedActivity.component!!.className)
    }
}
