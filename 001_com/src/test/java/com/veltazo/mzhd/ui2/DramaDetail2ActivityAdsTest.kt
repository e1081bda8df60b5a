/*
 * Drives DramaDetail2Activity under Robolectric to check its ad slots: a draw ad placed in fl_draw
 * after the 下一集 button is tapped, a banner in fl_feeds that is swapped on a timer, and neither of
 * them for VIP users. Every test goes through open, which sets the VIP flag and MyApp's draw and
 * banner intervals before the activity is built. tearDown resets the WindMillAd and WMNativeAd
 * stub switches, the VIP flag and the banner interval, because all of these are static and would
 * carry into the next test.
 */
package com.veltazo.mzhd.ui2

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.sdk.djx.model.DJXDrama
import com.velrilio.sdk.WindMillAd
import com.velrilio.sdk.natives.WMNativeAd
import com.velrilio.sdk.natives.WMNativeAdContainer
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.sdk.DPHolder
import com.veltazo.mzhd.utils.SpUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The detail page's ads: draw ads between episodes (DrawSigMobUtils) and the banner (BannerCsjUtils). */
@RunWith(RobolectricTestRunner::class)
class DramaDetail2ActivityAdsTest {
    @After fun tearDown() { WindMillAd.setStubLoadFails(false); WMNativeAd.setStubSelfRender(false); SpUtil.put("sp.is.vip", false); MyApp.dramaBannerInterval = 0 }

    /**
     * Sets the VIP flag and intervals of 1 for draw ads and 2 for banners before buildActivity. It
     * then runs the driver for 300 with a condition that never holds, which only lets pending work
     * settle.
     */
    private fun open(vip: Boolean): DramaDetail2Activity {
        SpUtil.put("sp.is.vip", vip)
        MyApp.dramaDrawInterval = 1
        MyApp.dramaBannerInterval = 2
        // DPHolder is started here on every open, because the drama SDK's start may not have run
        // for the application under test.
        DPHolder.instance.init(MyApp.getInstance()) // started once per JVM: the first app's start callback may never have run
        DramaDetail2Activity.outerDrama = DJXDrama().apply { id = 7100001; title = "闪婚后，豪门老公藏不住了"; total = 80; index = 1 }
        val detail = Robolectric.buildActivity(DramaDetail2Activity::class.java).setup().get()
        AppDriver.runUntil(300) { false }
        return detail
    }

    /**
     * Depth-first search from v that returns the first view, in child order, for which test holds,
     * or null when none does. A view that is not a ViewGroup ends the recursion.
     */
    private fun find(v: View, test: (View) -> Boolean): View? = if (test(v)) v else
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), test) } }

    /**
     * The !! turns a missing 下一集 button into an immediate NullPointerException, so the test fails
     * at once.
     */
    private fun DramaDetail2Activity.next() = find(window.decorView) { it is TextView && it.text.startsWith("下一集") }!!.performClick()
    private fun idle2s() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    /**
     * Returns null when fl_feeds is empty, as it is for VIP users.
     */
    private fun DramaDetail2Activity.banner() = findViewById<FrameLayout>(R.id.fl_feeds).getChildAt(0)

    @Test
    fun drawAdFillsThePageAfterAnEpisodeAndTheBannerReloadsEveryInterval() {
        val detail = open(vip = false)
        detail.next()
        // The safe call covers fl_draw not being in the layout yet. runUntil reports whether the
        // condition came true in time.
        assertTrue(AppDriver.runUntil { (detail.findViewById<FrameLayout>(R.id.fl_draw)?.childCount ?: 0) > 0 })
        val banner = detail.banner()!!
        idle2s()
        assertNotSame(banner, detail.banner())
        // While the stub load fails, the current banner must stay in place. After the stub is
        // switched back, the next two-second idle must replace it.
        WindMillAd.setStubLoadFails(true)
        val kept = detail.banner()
        idle2s()
        assertSame(kept, detail.banner())
        WindMillAd.setStubLoadFails(false)
        idle2s()
        assertNotSame(kept, detail.banner())
    }

    @Test
    fun bannerIsShownOnceRendered() {
        // The banner's first child must itself have children, showing that the rendered ad was
        // attached and not just an empty holder.
        assertTrue((open(vip = false).banner() as ViewGroup).childCount > 0)
    }

    @Test
    fun selfRenderedDrawAdIsDrawnByTheAppIntoItsContainer() {
        // Self-render mode is set before open, so the draw ad arrives as a WMNativeAdContainer
        // that the app fills itself. The 查看详情 text found inside fl_draw shows the app drew its own
        // view.
        WMNativeAd.setStubSelfRender(true)
        val detail = open(vip = false)
        detail.next()
        assertTrue(AppDriver.runUntil { detail.findViewById<FrameLayout>(R.id.fl_draw)?.getChildAt(0) is WMNativeAdContainer })
        assertTrue(find(detail.findViewById(R.id.fl_draw)) { it is TextView && it.text == "查看详情" } != null)
    }

    @Test
    fun vipSeesNoDrawAdNorBanner() {
        val detail = open(vip = true)
        detail.next()
        // The driver runs for 500 with no exit condition, so a late ad load would have time to
        // land before the assertions check that none did.
        AppDriver.runUntil(500) { false }
        assertNull(detail.findViewById(R.id.fl_draw))
        assertEquals(0, detail.findViewById<FrameLayout>(R.id.fl_feeds).childCount)
    }
}
