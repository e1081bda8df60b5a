/*
 * Checks DramaLocalManager's local records of unlocked episodes, likes, follows and watch time,
 * and its home drama timer, which reports to the page through a web view. Storing another value
 * under sp.user.id must hide the unlock, like and follow records.
 */
package com.veltazo.mzhd.sdk

import android.app.Activity
import android.webkit.WebView
import com.veltazo.mzhd.DramaKit.login
import com.veltazo.mzhd.sdk.DramaLocalManager.isUnlock
import com.veltazo.mzhd.sdk.DramaLocalManager.setFavorStatus
import com.veltazo.mzhd.sdk.DramaLocalManager.setLikeStatus
import com.veltazo.mzhd.utils.DateUtils
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.view.x5.X5WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DramaLocalManagerTest {
    private val a = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun unlockedEpisodesAreKeptPerUserAndMatchedWhole() {
        login()
        DramaLocalManager.addUnlockNumber(7100020, true, 11)
        // Expected result: true with 11 unlocks episodes 11 to 13 but not 14, and false with 1
        // unlocks only episode 1. Episodes 2 and 3 stay locked even though they occur as digits in
        // 12 and 13.
        DramaLocalManager.addUnlockNumber(7100020, false, 1)
        assertEquals(listOf(true, false, false, true, true, true, false), listOf(1, 2, 3, 11, 12, 13, 14).map { isUnlock(7100020, it) })
        // Under another user id, the same episode reads as locked.
        SpUtil.put("sp.user.id", "someone-else")
        assertFalse(isUnlock(7100020, 11))
    }

    @Test
    fun likesAreMirroredPerEpisodeAndFollowsPerWholeIdForEachUser() {
        login()
        assertTrue(setLikeStatus(a, "7100021", 13, true))
        assertFalse(setLikeStatus(a, "7100021", 3))
        assertTrue(setLikeStatus(a, "7100021", 3, true))
        // Liking episode 13 again returns false and unlikes it, while episode 3 stays liked.
        // Without the last argument, the call returns the current flag.
        assertFalse(setLikeStatus(a, "7100021", 13, true))
        assertEquals(listOf(true, false), listOf(3, 13).map { setLikeStatus(a, "7100021", it) })
        assertTrue(setFavorStatus(a, "7100010", true))
        // A prefix of the followed id does not count as followed.
        assertFalse(setFavorStatus(a, "710001"))
        SpUtil.put("sp.user.id", "someone-else")
        assertFalse(setLikeStatus(a, "7100021", 3) || setFavorStatus(a, "7100010"))
    }

    /** The timers read the wall clock: the stretches are real sleeps and the checks bounds. */
    @Test
    fun dailyWatchTimeAddsUpEachStretch() {
        val t0 = System.currentTimeMillis()
        DramaLocalManager.starTime(); Thread.sleep(300); DramaLocalManager.addTime()
        DramaLocalManager.starTime(); Thread.sleep(200); DramaLocalManager.addTime()
        // The key starts with today's date, so the total is kept per day.
        val total = SpUtil.getLong(DateUtils.transTimeLongToString(System.currentTimeMillis()) + "sp.drama.watch.time")!!
        // The two stretches of 300 ms and 200 ms give at least 500 ms.
        assertTrue(total in 500..System.currentTimeMillis() - t0)
    }

    @Test
    fun h5TimerReportsThePlayingDramasTimeLessPausesOnce() {
        val web = X5WebView(a)
        val js = shadowOf(web.view as WebView)
        val t0 = System.currentTimeMillis()
        DramaLocalManager.homeDramaPlayTime("7100022", "4")
        // The drama plays 300 ms, pauses 300 ms, then plays 300 ms more, which is about 600 ms of
        // play.
        Thread.sleep(300); DramaLocalManager.homeDramaPause()
        Thread.sleep(300); DramaLocalManager.homeDramaContinue()
        Thread.sleep(300)
        DramaLocalManager.homeDramaChangeReport(web, "7100023")
        // A report for another drama evaluates no script.
        assertEquals(null, js.lastEvaluatedJavascript)
        DramaLocalManager.homeDramaChangeReport(web, "7100022")
        val located = Regex("located[^0-9]*([0-9]+)").find(js.lastEvaluatedJavascript)!!.groupValues[1].toLong()
        // The located value must lie between 600 and the elapsed time less the 300 ms pause.
        assertTrue(js.lastEvaluatedJavascript.startsWith("javascript:reportTime(") && located in 600..System.currentTimeMillis() - t0 - 300)
        val reported = js.lastEvaluatedJavascript
        DramaLocalManager.homeDramaChangeReport(web, "7100022")
        // Reporting again evaluates nothing new.
        assertSame(reported, js.lastEvaluatedJavascript)
    }
}
