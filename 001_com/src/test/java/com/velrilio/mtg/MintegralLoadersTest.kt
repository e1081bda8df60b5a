/*
 * Robolectric tests for the Mintegral adapters: the interstitial handler, the interstitial video,
 * the native advanced loader with its express ads, and the campaign ad. Every callback and
 * interaction listener writes a short string into one events list, so each test asserts the whole
 * callback order. WindMillAd.setStubLoadFails switches loads to failure and is reset after each
 * test.
 */
package com.velrilio.mtg

import android.app.Activity
import android.os.Looper
import android.view.View
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBNativeAdvancedHandler
import com.mbridge.msdk.out.MBNativeHandler
import com.velrilio.sdk.WindMillAd
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.base.WMAdapterError
import com.velrilio.sdk.cache.AdConfig
import com.velrilio.sdk.custom.WMCustomNativeAdapter
import com.velrilio.sdk.models.AdInfo
import com.velrilio.sdk.natives.WMNativeAdData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MintegralLoadersTest {
    /**
     * Shared by all three listeners below, so their entries interleave in the order the calls
     * happen.
     */
    private val events = mutableListOf<String>()
    private val app = RuntimeEnvironment.getApplication()
    private val callback = object : InterstitialAdapter.InterstitialAdCallback {
        override fun onInterstitialAdLoadSuccess() { events += "load" }
        override fun onInterstitialAdFailToLoad(error: WMAdapterError) { events += "loadFail ${error.errorCode}" }
        override fun onInterstitialAdPreLoadSuccess() { events += "preload" }
        override fun onInterstitialAdStartPlaying() { events += "start" }
        override fun onInterstitialAdPlayEnd() { events += "end" }
        override fun onInterstitialAdFailToPlaying(error: WMAdapterError) { events += "playFail ${error.errorCode}" }
        override fun onInterstitialAdClick() { events += "click" }
        override fun onInterstitialAdClose(reward: Boolean) { events += "close" }
    }
    private val nativeCallback = object : NativeAdapter.NativeAdCallback {
        override fun onNativeAdLoadSuccess(ads: List<WMNativeAdData>) { events += "load ${ads.size}" }
        override fun onNativeAdFailToLoad(error: WMAdapterError) { events += "loadFail ${error.message}" }
        override fun onADExposure(ad: WMNativeAdData) { events += "exposure" }
        override fun onADClicked(ad: WMNativeAdData) { events += "click" }
    }
    private val interaction = object : WMNativeAdData.NativeAdInteractionListener {
        override fun onADExposed(info: AdInfo) { events += "exposed ${info.networkName}" }
        override fun onADClicked(info: AdInfo) { events += "clicked ${info.networkName}" }
        override fun onADRenderSuccess(info: AdInfo, view: android.view.View, w: Float, h: Float) { events += "rendered" }
        override fun onADError(info: AdInfo, error: WindMillError) {}
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds a native loader on a freshly set-up activity. hb and bidType choose the bidding path,
     * as AdConfigTest checks for isHbPlainBid and isHbSpecialBid.
     */
    private fun nativeLoader(hb: Int, bidType: Int) = MtgNativeAdvancedLoader(
        Robolectric.buildActivity(Activity::class.java).setup().get(),
        WMCustomNativeAdapter().apply {
            setup(AdConfig(5, "wm1", null, "s1", "r1", false, null, 0, 0, 0, 0).apply {
                // The network name set here is what the interaction listener later reads from
                // AdInfo, as mintegral.
                name = "mintegral"; this.hb = hb; this.bidType = bidType
                hbResponse = AdConfig.BidResponse(null, null, "b1", "token", null)
            }, null)
        }, nativeCallback)

    @After
    fun reset() = WindMillAd.setStubLoadFails(false)

    @Test
    fun interstitialLoadsAndShows() {
        val ad = InterstitialHandlerAdapter(app, callback)
        ad.load("pl1", "unit1", null)
        idle()
        ad.show()
        idle()
        // preload comes before load. For the handler, a show gives start and then close, with no
        // end.
        assertEquals(listOf("preload", "load", "start", "close"), events)
    }

    @Test
    fun interstitialIsNoLongerReadyOnceShown() {
        val ad = InterstitialHandlerAdapter(app, callback)
        ad.load("pl1", "unit1", null)
        idle()
        assertTrue(ad.isReady)
        ad.show()
        idle()
        // Once shown, the handler ad no longer reports itself ready.
        assertFalse(ad.isReady)
    }

    @Test
    fun interstitialVideoLoadsAndPlaysOnce() {
        val ad = InterstitialVideoAdapter(app, callback)
        // autoPlayMuted is passed as a string value in the options map.
        ad.load("pl1", "unit1", mapOf("autoPlayMuted" to "0"))
        idle()
        ad.show()
        // The second show comes before the looper runs. Its 600902 failure is logged at once,
        // ahead of the first show's start, end and close.
        ad.show()
        idle()
        assertEquals(listOf("preload", "load", "playFail 600902", "start", "end", "close"), events)
    }

    @Test
    fun failedLoadsAndShowsBeforeALoadAreReported() {
        // A show with no load fails with 600902 straight away, before the looper runs.
        InterstitialHandlerAdapter(app, callback).show()
        WindMillAd.setStubLoadFails(true)
        InterstitialHandlerAdapter(app, callback).load("pl1", "unit1", null)
        InterstitialVideoAdapter(app, callback).load("pl1", "unit1", null)
        idle()
        // With the stub failing loads, both loaders report 600901.
        assertEquals(listOf("playFail 600902", "loadFail 600901", "loadFail 600901"), events)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun nativeAdvancedLoadsAnExpressAdThatShowsIsClickedAndIsDestroyed() {
        val loader = nativeLoader(1, 0)
        // The width option of 300 on an xhdpi screen becomes a 600 px view width. The expected
        // height is 337 px.
        loader.load("pl1", "unit1", mapOf("ad_key_width" to 300), null, null)
        idle()
        val ad = loader.ads.single() as ExpressNativeAd
        val view = (ad.originNativeAdData as MBNativeAdvancedHandler).adViewGroup
        assertEquals(600 to 337, view.layoutParams.width to view.layoutParams.height)
        // Set before show so that exposure reaches both this listener and the loader callback.
        ad.setInteractionListener(interaction)
        loader.show()
        idle()
        view.performClick()
        // For exposure and for the click, the interaction listener, tagged with the network name,
        // is called first and then the loader callback.
        assertEquals(listOf("load 1", "exposed mintegral", "exposure", "clicked mintegral", "click"), events)
        loader.destroy()
        // destroy releases the advanced handler.
        assertNull(loader.advancedHandler)
    }

    @Test
    fun nativeAdvancedShowsTheCloseButtonWhenAsked() {
        val loader = nativeLoader(1, 0)
        // showClose goes in the fourth load argument as a string, and the ad view then holds one
        // child.
        loader.load("pl1", "unit1", null, mapOf("showClose" to "1"), null)
        idle()
        assertEquals(1, loader.advancedHandler.adViewGroup.childCount)
    }

    @Test
    fun campaignAdRegistersItsClickableViews() {
        val button = View(app)
        // Only the views in the first list are checked for a click listener.
        NativeCampaignAd(MBNativeHandler(), Campaign("c1", "t", "d", null, null, null), null, null, 0, -1)
            .bindViewForInteraction(app, View(app), listOf(button), listOf(View(app)), null)
        assertTrue(button.hasOnClickListeners())
    }

    @Test
    fun clientBiddingLoadsWithThePayloadNotTheServerResponse() {
        // hb 1 with bidType 1 takes the client-bid path. The last load argument is null, so there
        // is no bid token, and the config's bid response is not used in its place.
        nativeLoader(1, 1).load("pl1", "unit1", null, null, null)
        idle()
        assertEquals(listOf("loadFail bid token is empty"), events)
    }
}
