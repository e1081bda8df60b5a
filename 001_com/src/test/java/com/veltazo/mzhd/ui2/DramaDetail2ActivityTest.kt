/*
 * Covers DramaDetail2Activity's episode flow against the test backend: opening at a target_index
 * episode, the picker dialog's lock marks, reward-ad unlocks, VIP and permission paths, ad
 * placement across episodes, waiting for the drama SDK's start, and a banner arriving after
 * destroy. open logs in when needed and sets the static outerDrama before building the activity
 * with the target_index extra. It then idles, so the activity finds the drama when it is created.
 * The field a holds the most recently opened activity. store reads unlock state from the SDK's
 * DramaStore so it can be compared with DramaLocalManager.
 */
package com.veltazo.mzhd.ui2

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.core.DramaStore
import com.veltazo.mzhd.DramaKit.drama
import com.veltazo.mzhd.DramaKit.favorites
import com.veltazo.mzhd.DramaKit.idle
import com.veltazo.mzhd.DramaKit.login
import com.veltazo.mzhd.DramaKit.setFavorites
import com.veltazo.mzhd.DramaKit.tap
import com.veltazo.mzhd.DramaKit.text
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.R
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.advert.tobid.NewInterSigMobUtils
import com.veltazo.mzhd.popup.DramaNumberDialog
import com.veltazo.mzhd.sdk.DPHolder
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DramaDetail2ActivityTest {
    private lateinit var a: DramaDetail2Activity
    /**
     * This is a getter rather than a cached value, so each use asks DJXSdk.service() again.
     */
    private val store get() = DJXSdk.service() as DramaStore

    private fun open(id: Long, target: Int) {
        if (!AppUtils.isLogin(null)) login()
        DramaDetail2Activity.outerDrama = drama(id)
        val intent = Intent().putExtra("target_index", target)
        a = Robolectric.buildActivity(DramaDetail2Activity::class.java, intent).setup().get()
        idle()
    }

    /**
     * Finds the player screen by the drama's title followed by a newline, taking the title from
     * drama() for the id the activity shows. It fails at once if dramaInfo is null or nothing
     * matches.
     */
    private fun screen() = text(a.window.decorView, drama(a.dramaInfo!!.id).title + "\n")!!
    private fun popup(id: Int) = a.window.decorView.findViewById<View>(id)

    @Test
    fun opensAtTheAskedEpisodeWithTheAppsSideBarAndSavesItAsLastWatched() {
        setFavorites(emptyList())
        open(7100006, 7)
        assertEquals("她从火光中走来·共66集", a.findViewById<TextView>(R.id.tv_title).text)
        assertTrue(screen().text.contains("第7集"))
        // The last-watched drama id is stored as a string, not a number.
        assertEquals("7100006", SpUtil.getString("sp.drama.last.id"))
        tap(a.window.decorView.findViewById(R.id.tv_collect))
        assertEquals(listOf(7100006L), favorites())
        tap(a.window.decorView.findViewById(R.id.tv_zan))
        assertTrue(DramaLocalManager.setLikeStatus(a, "7100006", 7))
    }

    @Test
    fun episodePickerMarksLocksAndThePlayingEpisodeAndJumpsOrStartsTheUnlockAtTheFirstLocked() {
        open(7100007, 2)
        tap(a.findViewById(R.id.rl_drama_number))
        var dialog = ShadowDialog.getLatestDialog() as DramaNumberDialog
        val rv = dialog.findViewById<RecyclerView>(R.id.rv_number)
        // Adapter positions are zero based, so episode n sits at position n - 1.
        fun item(n: Int) = rv.findViewHolderForAdapterPosition(n - 1)!!.itemView
        assertEquals(View.VISIBLE, item(2).findViewById<View>(R.id.vp_play).visibility)
        // For this drama, episode 10 still has no lock mark and episode 11 is the first one marked
        // locked.
        assertEquals(View.GONE, item(10).findViewById<View>(R.id.img_lock).visibility)
        assertEquals(View.VISIBLE, item(11).findViewById<View>(R.id.img_lock).visibility)
        tap(item(5))
        assertEquals(5, a.dpWidget!!.currentDramaIndex)
        tap(a.findViewById(R.id.rl_drama_number))
        dialog = ShadowDialog.getLatestDialog() as DramaNumberDialog
        // Position 19 is episode 20. The picker lands on episode 11, the first locked one,
        // instead, and shows the unlock popup offering three episodes.
        tap(dialog.findViewById<RecyclerView>(R.id.rv_number).findViewHolderForAdapterPosition(19)!!.itemView)
        assertEquals(11, a.dpWidget!!.currentDramaIndex)
        assertEquals("看广告解锁3集", (popup(R.id.tv_unlock_ad) as TextView).text)
        // Closing the popup removes it but leaves the episode locked on screen.
        tap(popup(R.id.tv_close))
        assertNull(popup(R.id.tv_unlock_ad))
        assertTrue(screen().text.contains("未解锁"))
    }

    @Test
    fun aRewardAdUnlocksTheNextLockSetEpisodes() {
        open(7100008, 11)
        // The reward ad on episode 11 must unlock 11 through 13 in both the SDK store and
        // DramaLocalManager, with 14 still locked. The unlock must also be posted to the backend
        // with the drama id.
        tap(popup(R.id.tv_unlock_ad))
        idle(600)
        assertNull(popup(R.id.tv_unlock_ad))
        assertEquals(listOf(true, true, true, false), (11..14).map { store.isUnlocked(7100008, it) })
        assertEquals(listOf(true, true, true, false), (11..14).map { DramaLocalManager.isUnlock(7100008, it) })
        assertFalse(screen().text.contains("未解锁"))
        assertTrue(AppDriver.runUntil { TestBackend.server.requestsTo("/api/tv/video/unlock").any { it.body.contains("7100008") } })
    }

    @Test
    fun vipsPlayLockedEpisodesWithoutAdsAndAPermissionUserIsOfferedVip() {
        login()
        // As a VIP, episode 12 opens with no unlock popup, no locked overlay and no banner.
        SpUtil.put("sp.is.vip", true)
        open(7100009, 12)
        assertNull(popup(R.id.tv_unlock_ad))
        assertFalse(screen().text.contains("未解锁"))
        assertEquals(0, a.findViewById<FrameLayout>(R.id.fl_feeds).childCount)

        SpUtil.put("sp.is.vip", false)
        // A non-VIP with sp.user_permission 1 jumps to episode 15 and gets no unlock ad, only a
        // popup with img_close. Closing it returns to episode 3, where the user started.
        SpUtil.put("sp.user_permission", 1)
        open(7100010, 3)
        a.dpWidget!!.currentDramaIndex = 15
        idle()
        assertNull(popup(R.id.tv_unlock_ad))
        tap(popup(R.id.img_close))
        assertEquals(3, a.dpWidget!!.currentDramaIndex)
    }

    @Test
    fun othersGetABannerADrawAdEveryIntervalEpisodesAndAnInterstitialOnPause() {
        open(7100011, 1)
        // A non-VIP user starts with exactly one banner view in fl_feeds.
        assertEquals(1, a.findViewById<FrameLayout>(R.id.fl_feeds).childCount)
        val next = text(a.window.decorView, "下一集")!!
        idle(5000)
        // After 5000 of idle, the detail container still has a positive height next to the banner.
        assertTrue(a.findViewById<View>(R.id.fl_detail).height > 0) // the banner keeps its own height
        tap(next)
        // The first next tap reports the view, with the item id sent as a JSON string.
        assertTrue(AppDriver.runUntil { TestBackend.server.requestsTo("/api/tv/report/view").any { it.body.contains("\"item_id\":\"7100011\"") } })
        tap(next)
        // Counting from episode 1, no draw ad is shown after the second next tap, but one is after
        // the third.
        assertNull(a.window.decorView.findViewById(R.id.fl_draw))
        tap(next)
        assertNotNull(a.window.decorView.findViewById(R.id.fl_draw))
        tap(next)
        // The listener is cleared first, so a non-null value afterwards can only come from the
        // interstitial loaded by this tap on the screen.
        NewInterSigMobUtils.getInstance().mListener = null
        tap(screen())
        idle(600)
        assertNotNull(NewInterSigMobUtils.getInstance().mListener)
    }

    @Test
    fun episodeListWaitsForTheDramaSdksStartAndThePlayerComesWithIt() {
        login()
        DramaDetail2Activity.outerDrama = drama(7100012)
        // Reflection sets DJXSdk's private static sStarted to false, so the activity is built as
        // if the SDK had not started.
        DJXSdk::class.java.getDeclaredField("sStarted").apply { isAccessible = true }.setBoolean(null, false) // as before its start
        a = Robolectric.buildActivity(DramaDetail2Activity::class.java).setup().get()
        // The picker tap exercises the path where the SDK has not started yet. The finally block
        // starts the SDK even if the tap throws, so later tests see it started.
        try { tap(a.findViewById(R.id.rl_drama_number)) } finally { DPHolder.instance.init(a) } // started: EventBus 101
        idle()
        // Once the SDK has started, the player fragment must be present in fl_detail.
        assertNotNull(a.supportFragmentManager.findFragmentById(R.id.fl_detail))
    }

    @Test
    fun aBannerArrivingAfterThePageClosedLoadsNoMore() {
        login()
        DramaDetail2Activity.outerDrama = drama(7100013)
        // The activity is created and destroyed without ever resuming. Any banner that arrives
        // afterwards must not replace the first child.
        val closed = Robolectric.buildActivity(DramaDetail2Activity::class.java).create().destroy().get()
        idle()
        val banner = closed.findViewById<FrameLayout>(R.id.fl_feeds).getChildAt(0)
        // An idle of 120_000 spans many banner intervals, so any further reload would have
        // happened by then.
        idle(120_000)
        assertSame(banner, closed.findViewById<FrameLayout>(R.id.fl_feeds).getChildAt(0))
    }
}
