/*
 * Runs the Octopus adapters for init, reward, interstitial, splash and banner through
 * BaseAdapter.setup. Each callback is recorded as an event string, and each log line under the
 * "octopus" tag is read as a notice. Loading happens off the main thread and results come back on
 * it, so awaitEvent idles the main looper until the expected event is the newest one. Each test
 * then compares the full event list. WindMillAd.setStubLoadFails switches loads to failing, and
 * reset switches it back after each test.
 */
package com.ads.adapter.tobid

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.velrilio.sdk.WindMillAd
import com.velrilio.sdk.cache.AdConfig
import com.velrilio.sdk.custom.BaseAdapter
import com.velrilio.sdk.models.BidPrice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class OctopusLoadersTest {
    private val events = mutableListOf<String>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val extra = mapOf<String, Any>("placementId" to "oct1")

    /**
     * Sets the hb and bidType values of the config and records each callback as its name followed
     * by its data, with a BidPrice shown as its price. For example, a bid of 0.0 becomes "bidPrice
     * 0.0", and a callback without data is just its name because listOfNotNull drops the null.
     */
    private fun <T : BaseAdapter> T.bidding(hb: Int, bidType: Int) = apply {
        setup(AdConfig(1, "wm1", null, "s1", "r1", false, null, 0, 0, 0, 0).apply { this.hb = hb; this.bidType = bidType }) { _, e, d ->
            events += listOfNotNull(e, (d as? BidPrice)?.price ?: d).joinToString(" ")
        }
    }

    /** Loaders work on Octopus's thread pool and call back on the main thread. */
    private fun awaitEvent(last: String) {
        // Up to 1000 rounds of idling plus 5 ms sleeps.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            // Only the newest event is compared, so waiting for "close" succeeds once close has
            // been recorded last.
            if (events.lastOrNull() == last) return
            Thread.sleep(5)
        }
        fail("no $last in $events")
    }

    private fun notices() = ShadowLog.getLogsForTag("octopus").map { it.msg }

    @After
    fun reset() = WindMillAd.setStubLoadFails(false)

    @Test
    fun initStartsOctopusWithTheAppIdOfTheCustomInfo() {
        val init = OctopusInit().bidding(0, 0)
        init.initializeADN(activity, mapOf("custom_info" to """{"appid":""}"""))
        init.initializeADN(activity, mapOf("custom_info" to """{"appid":"a1"}"""))
        assertEquals(listOf("initSuccess"), events)
        assertEquals(listOf("init a1"), notices())
    }

    @Test
    fun rewardBidsLoadsAndPaysAndHearsItLost() {
        // With hb 1 and bidType 1, the load is expected to start with a bidPrice event before
        // loadSuccess.
        val loader = OctopusRewardLoader().bidding(1, 1)
        loader.loadAd(activity, null, extra)
        awaitEvent("loadSuccess")
        loader.showAd(activity, null, extra)
        awaitEvent("close")
        // The loss price "12.5" is expected to appear in the notice as price=12.
        loader.notifyBiddingResult(false, "12.5", null)
        assertEquals(listOf("bidPrice 0.0", "loadSuccess", "show", "complete", "reward true", "close", "loss 12.5"), events)
        assertEquals(listOf("loss notice oct1 price=12 reason=1002 winner=OTHER"), notices())
    }

    @Test
    fun interstitialBidsLoadsShowsAndHearsItWon() {
        val loader = OctopusInterstitialLoader().bidding(1, 0)
        loader.loadAd(activity, null, extra)
        awaitEvent("loadSuccess")
        // The win is reported between loading and showing and is expected to log a win notice for
        // placement oct1.
        loader.notifyBiddingResult(true, "12.5", null)
        loader.showAd(activity, null, extra)
        awaitEvent("close")
        assertEquals(listOf("bidPrice 0.0", "loadSuccess", "win 12.5", "show", "close"), events)
        assertEquals(listOf("win notice oct1 price=0"), notices())
    }

    @Test
    fun splashWithoutBiddingLoadsAndShowsInTheContainer() {
        val loader = OctopusSplashLoader().bidding(0, 0)
        // The splash is shown into this container, which is expected to hold exactly one child
        // afterwards.
        val container = FrameLayout(activity)
        loader.loadAd(activity, container, null, extra)
        awaitEvent("loadSuccess")
        loader.showAd(activity, container, null)
        awaitEvent("close")
        assertEquals(listOf("loadSuccess", "show", "close"), events)
        assertEquals(1, container.childCount)
    }

    @Test
    fun bannerIsScreenWideWithTheAskedOrDefaultHeightAndShowsWhenAttached() {
        val loader = OctopusBannerLoader().bidding(0, 0)
        // ad_key_height sets the banner height, while the width is the full display width.
        loader.loadAd(activity, null, extra + ("ad_key_height" to 200))
        awaitEvent("loadSuccess")
        val params = loader.bannerView.layoutParams
        assertEquals(activity.resources.displayMetrics.widthPixels to 200, params.width to params.height)
        // Showing is expected only once the banner view is attached through setContentView.
        activity.setContentView(loader.bannerView)
        awaitEvent("show")
        loader.loadAd(activity, null, extra)
        awaitEvent("loadSuccess")
        // Loading again without ad_key_height is expected to fall back to a height of 120.
        assertEquals(120, loader.bannerView.layoutParams.height)
    }

    @Test
    fun aFailedLoadReportsOctopussCode() {
        // The failure is expected to reach the listener as WMAdapterError with code 40001; reset
        // turns failing loads off afterwards.
        WindMillAd.setStubLoadFails(true)
        OctopusRewardLoader().bidding(1, 1).loadAd(activity, null, extra)
        awaitEvent("loadFail WMAdapterError{40001, 40001}")
    }
}
