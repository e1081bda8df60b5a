/*
 * Tests the draw-style video feed on the home page through a shared controller. Each test sets up
 * the controller itself, so login and favourites are in place before the fragment starts. The
 * first test walks the overlay of the first video: titles, like, follow, share and the buttons
 * that open DramaDetail2Activity. It checks each effect both in the view and in stored or backend
 * state. The second test cycles pause and resume to see when an interstitial ad listener is
 * attached.
 */
package com.veltazo.mzhd.ui2.fragment

import android.content.Intent
import android.content.pm.PackageInfo
import android.widget.TextView
import com.veltazo.mzhd.DramaKit.favorites
import com.veltazo.mzhd.DramaKit.idle
import com.veltazo.mzhd.DramaKit.login
import com.veltazo.mzhd.DramaKit.setFavorites
import com.veltazo.mzhd.DramaKit.tap
import com.veltazo.mzhd.DramaKit.text
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.R
import com.veltazo.mzhd.advert.tobid.NewInterSigMobUtils
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.ui2.DramaDetail2Activity
import com.veltazo.mzhd.ui2.TabMainActivity
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DramaDraw2FragmentTest {
    /**
     * The controller is created but not set up when the test object is built. a reads the activity
     * on each access, so it is only usable after controller.setup().
     */
    private val controller = Robolectric.buildActivity(TabMainActivity::class.java)
    private val a get() = controller.get()
    private fun view(id: Int) = a.homeFragment!!.requireView().findViewById<TextView>(id)
    private fun opened(): Long {
        assertEquals(DramaDetail2Activity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The next started activity is consumed here, so each call checks a new launch rather than
        // an earlier one.
        return DramaDetail2Activity.outerDrama!!.id
    }

    @Test
    fun eachVideoCarriesTheAppsOverlayToLikeFollowShareAndWatchTheWholeDrama() {
        login()
        setFavorites(emptyList())
        controller.setup()
        idle()
        // The first video belongs to drama 7100001, whose title and 80-episode total fill the
        // title and tip lines.
        assertEquals("闪婚后，豪门老公藏不住了", view(R.id.tv_title).text)
        assertEquals("闪婚后，豪门老公藏不住了·共80集", view(R.id.tv_tip).text)
        // The episode number is taken from text of the form 第N集 by stripping the prefix and
        // suffix. That number is then used to ask DramaLocalManager whether the like was stored
        // for that episode.
        val episode = view(R.id.tv_episode).text.removePrefix("第").removeSuffix("集").toString().toInt()
        tap(view(R.id.tv_zan))
        assertTrue(view(R.id.tv_zan).isSelected)
        assertTrue(DramaLocalManager.setLikeStatus(a, "7100001", episode))
        // The like is also sent to the backend; the wait ends once the backend has recorded the
        // user id under drama 7100001.
        assertTrue(AppDriver.runUntil { TestBackend.server.zans["7100001"]?.contains(AppUtils.getUserId()) == true })
        tap(view(R.id.tv_collect))
        assertEquals("已追剧", view(R.id.tv_collect).text)
        assertEquals(listOf(7100001L), favorites())
        // Installing a package named com.tencent.mm makes the share start an ACTION_SEND intent
        // and toast success, instead of showing the not-installed error.
        shadowOf(a.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        tap(view(R.id.tv_share))
        assertEquals(Intent.ACTION_SEND, shadowOf(a).nextStartedActivity.action)
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        tap(view(R.id.tv_watch_action))
        assertEquals(7100001L, opened())
        // Both the watch button and the next button open the same drama 7100001.
        tap(view(R.id.tv_next))
        assertEquals(7100001L, opened())
        // After idling five seconds, the button with text 下一部 is found anywhere in the window.
        // Tapping it leads to a view report for item 7100001.
        idle(5000)
        tap(text(a.window.decorView, "下一部")!!)
        assertTrue(AppDriver.runUntil { TestBackend.server.requestsTo("/api/tv/report/view").any { it.body.contains("\"item_id\":\"7100001\"") } })
    }

    @Test
    fun pausingShowsAnInterstitialSaveTheFirstPauseAndAPauseAfterCode102() {
        login()
        controller.setup()
        idle()
        val inters = NewInterSigMobUtils.getInstance()
        // Each pair is whether code 102 is posted first and whether an interstitial is expected.
        // The first pause shows nothing and the second does. A pause right after code 102 with
        // no_show_inters is skipped, and the next one shows again.
        for ((suppress, shows) in listOf(false to false, false to true, true to false, false to true)) {
            // Clearing mListener before each round means a non-null listener afterwards proves an
            // ad was requested in that round.
            inters.mListener = null
            if (suppress) EventBus.getDefault().post(MessageEvent(102, "no_show_inters"))
            controller.pause()
            idle(600)
            controller.resume()
            idle()
            assertEquals(shows, inters.mListener != null)
        }
    }
}
