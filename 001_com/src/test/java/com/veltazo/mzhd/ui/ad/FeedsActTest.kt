/*
 * Checks the timed ad-feed screen. Opened with a timer_min extra, it fills four ad slots, counts
 * down in its title, and reloads the slots every 30 seconds while resumed. When it closes it
 * returns the seconds left under timer_end. Time is moved with idleFor on the main looper, so both
 * the countdown and the reloads run on the virtual clock.
 */
package com.veltazo.mzhd.ui.ad

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedsActTest {
    private fun open(minutes: Int) = Robolectric.buildActivity(FeedsAct::class.java,
        Intent(RuntimeEnvironment.getApplication(), FeedsAct::class.java).putExtra("timer_min", minutes)).setup()
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /**
     * This takes the first child of each of the four slot containers. A reload puts a new child
     * object in place, so the assertions compare slots by identity.
     */
    private fun FeedsAct.ads(): List<View?> = listOf(R.id.fl_csj_banner, R.id.fl_baidu_feed, R.id.fl_ks_feed, R.id.fl_csj_feed)
        .map { findViewById<FrameLayout>(it).getChildAt(0) }
    private fun FeedsAct.title() = findViewById<TextView>(R.id.tv_title).text.toString()

    @Test
    fun fourSlotsReloadEvery30sWhileTheCountdownRunsThenTheRewardEndsTheScreen() {
        val controller = open(1)
        val feeds = controller.get()
        assertTrue(AppDriver.runUntil { feeds.ads().all { it != null } })
        val first = feeds.ads()
        // Either 59 or 60 is accepted, because the first tick may already have run by the time all
        // ads have loaded.
        assertTrue(feeds.title(), feeds.title().matches(Regex("(59|60)秒后可领取奖励")))
        idle(30)
        feeds.ads().forEachIndexed { i, ad -> assertNotSame(first[i], ad) }
        // While paused, 40 s pass with neither the title nor any slot changing, which shows that
        // both the countdown and the reload timer stop on pause.
        controller.pause()
        val paused = feeds.ads()
        val title = feeds.title()
        idle(40)
        assertEquals(title, feeds.title())
        feeds.ads().forEachIndexed { i, ad -> assertSame(paused[i], ad) }
        // Resuming reloads all four slots within a second.
        controller.resume()
        idle(1)
        feeds.ads().forEachIndexed { i, ad -> assertNotSame(paused[i], ad) }
        // About 30 s of the minute ran before the pause and 1 s after resume, so 30 more seconds
        // end the countdown. The reward title then shows, the screen finishes, and timer_end is 0.
        idle(30)
        assertEquals("已获得奖励", feeds.title())
        assertTrue(feeds.isFinishing)
        assertEquals(0, shadowOf(feeds).resultIntent.getIntExtra("timer_end", -1))
    }

    @Test
    fun leavingEarlyHandsBackTheSecondsLeft() {
        val feeds = open(1).get()
        idle(10)
        feeds.findViewById<View>(R.id.img_back).performClick()
        // -1 is Activity.RESULT_OK. After 10 of 60 seconds the count left is 50, or 49 when a tick
        // lands on the boundary.
        assertEquals(-1, shadowOf(feeds).resultCode)
        assertTrue(shadowOf(feeds).resultIntent.getIntExtra("timer_end", 0) in 49..50)
    }
}
