/*
 * Checks how ResponseDispatcher.deliverResponse turns a WaterfallResponse into a list of AdConfig
 * and a WaterfallStrategy, and how it reports failures to a StrategyLoader.ResponseListener. Each
 * test builds a response from the small builders below and passes it through deliver. It then
 * asserts on what the listener captured into the ready, strategy and failure fields. The @Before
 * step resets the client metadata and the static channel-init state that the dispatcher reads and
 * writes.
 */
package com.velrilio.sdk.cache

import com.czhj.sdk.common.ClientMetadata
import com.velrilio.sdk.WMNetworkConfig
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.core.AdnConfigManager
import com.velrilio.sdk.models.HBResponse
import com.velrilio.sdk.models.MediationApp
import com.velrilio.sdk.models.MediationChannel
import com.velrilio.sdk.models.MediationElement
import com.velrilio.sdk.models.StrategyWaterFall
import com.velrilio.sdk.models.WaterfallResponse
import com.velrilio.sdk.reward.WMRewardAdRequest
import com.velrilio.sdk.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResponseDispatcherTest {
    /**
     * Placement "wm1" for user "u"; the frequency test counts shows against this same request.
     */
    private val request = WMRewardAdRequest("wm1", "u", null)
    /**
     * Only the listener writes these three fields; a null means that callback has not fired yet in
     * this test, since JUnit builds a fresh instance for each test.
     */
    private var ready: List<AdConfig>? = null
    private var strategy: WaterfallStrategy? = null
    private var failure: Pair<Int, String>? = null
    /**
     * Keeps the AdConfig list and the strategy from a success, and a code-to-message pair from a
     * failure; the other arguments are ignored.
     */
    private val listener = object : StrategyLoader.ResponseListener {
        override fun onStrategyReady(type: Int, list: List<AdConfig>, ws: WaterfallStrategy, wf: WaterfallResponse.Waterfall) {
            ready = list; strategy = ws
        }
        override fun onStrategyFailed(adn: List<AdConfig>?, s: AdConfig?, code: Int, message: String) {
            failure = code to message
        }
    }

    /**
     * ecpm is 100 times the id, so element 1 bids 100 and element 2 bids 200. A
     * single_channel_timeout of 2 shows up as a channelTimeout of 2000. Options always hold
     * placementId "pid<id>", and any extra pairs such as group_type are added after it.
     */
    private fun element(id: Int, app: Int, vararg options: Pair<String, String>) = MediationElement().apply {
        element_id = id; mediation_app_id = app; ecpm = 100 * id; single_channel_timeout = 2
        this.options = mapOf("placementId" to "pid$id", *options)
    }

    /**
     * The app links an app id to a channel id; its appId and apiKey "key-<appId>" come back as the
     * AdConfig's appId and appKey.
     */
    private fun app(id: Int, channel: Int, appId: String) = MediationApp().apply {
        app_id = id; mediation_channel_id = channel; options = mapOf("appId" to appId, "apiKey" to "key-$appId")
    }

    /**
     * Element 1 leads to app 10, then to channel 19 ("octopus"), which is custom and has its own
     * adapter class. Element 2 leads to app 20, then to channel 7 ("mintegral"), whose
     * ad_expire_time of 30 comes back as an expiredTimeMillis of 30000.
     */
    private fun response() = WaterfallResponse().apply {
        waterfall = WaterfallResponse.Waterfall().apply {
            strategy_id = "s1"
            strategy_waterfall = StrategyWaterFall().apply { element_ids = listOf(1, 2); concurrent_count = 2 }
            elements = listOf(element(1, 10), element(2, 20))
            apps = listOf(app(10, 19, "a10"), app(20, 7, "a20"))
            channels = listOf(
                MediationChannel().apply { channel_id = 19; name = "octopus"; is_custom = true; ad_class = "com.ads.adapter.tobid.OctopusRewardLoader" },
                MediationChannel().apply { channel_id = 7; name = "mintegral"; ad_expire_time = 30 })
        }
    }

    /**
     * The first argument to deliverResponse is always 1 in these tests.
     */
    private fun deliver(response: WaterfallResponse) = ResponseDispatcher.deliverResponse(1, response, request, listener)

    @Before
    fun start() {
        ClientMetadata.getInstance().initialize(RuntimeEnvironment.getApplication())
        // Both of these hold static init state, so clearing them keeps one test's channel inits
        // out of the next.
        AdnConfigManager.channelInitMap.clear()
        AdnConfigManager.getInstance().adnInitList.clear()
    }

    @Test
    fun makesAnAdConfigPerElementWithItsElementAppAndChannel() {
        val response = response()
        // Bidding data sits on element 1 only; the bid JSON's winNoticeUrl "win19", not win_url
        // "w", is what ends up in hbResponse.winUrl.
        response.waterfall.elements[0].apply {
            hb = 1; hb_response = HBResponse().apply { win_url = "w"; response_str = """{"adBids":[{"winNoticeUrl":"win19","lossNoticeUrl":"loss19"}]}""" }
        }
        deliver(response)
        // The configs arrive in element_ids order, 1 then 2.
        val (octopus, mintegral) = ready!!
        assertEquals(listOf("pid1", "100", "a10", "key-a10", "octopus", 19, 2000, true, "com.ads.adapter.tobid.OctopusRewardLoader", "win19"),
            listOf(octopus.placementId, octopus.eCpm, octopus.appId, octopus.appKey, octopus.name, octopus.channelId,
                octopus.channelTimeout, octopus.isCustom, octopus.adClass, octopus.hbResponse.winUrl))
        assertEquals(listOf("pid2", "mintegral", 30000, 2), listOf(mintegral.placementId, mintegral.name, mintegral.expiredTimeMillis, mintegral.elementId))
        // useMediation=false is added by the dispatcher; the app options built above do not
        // contain it.
        assertEquals(false, mintegral.appOptions["useMediation"])
        assertEquals(2, strategy!!.concurrentCount)
        // No element has a group_type, so no element becomes an adn strategy.
        assertEquals(0, strategy!!.adnStrategies.size)
    }

    @Test
    fun failsWithTheServersCodeOrWhenTheWaterfallOrItsElementsAreMissing() {
        // A server code other than success is passed through unchanged with its error_message.
        deliver(response().apply { code = 500; error_message = "busy" })
        assertEquals(500 to "busy", failure)
        deliver(response().apply { waterfall = null })
        assertEquals(WindMillError.ERROR_STRATEGY_REQUEST.errorCode, failure!!.first)
        // Resetting failure makes the next assertion see only the next delivery's failure.
        failure = null
        deliver(response().apply { waterfall.strategy_waterfall.element_ids = emptyList() })
        assertEquals("strategyResponse element_ids is null", failure!!.second)
        // None of the three deliveries ever reached onStrategyReady.
        assertNull(ready)
    }

    @Test
    fun failsOnceTheDaysShowsOfTheAdTypeReachTheLimit() {
        val response = response().apply { waterfall.strategy_waterfall.frequency_day = 1 }
        // The counter loads its stored counts before the first delivery.
        DailyAdCounter.getInstance().loadCounts()
        deliver(response)
        assertEquals(2, ready!!.size)
        DailyAdCounter.getInstance().incrementCount(request)
        // After one counted show the count reaches frequency_day 1, so this delivery fails. ready
        // still holds the first delivery's list, so the failure message is what is checked.
        deliver(response)
        assertEquals("strategyResponse strategy_waterfall frequency is limit", failure!!.second)
    }

    @Test
    fun dropsElementsWithNoAppOrChannelAndKeepsGroupedOnesAsAdnStrategies() {
        // Element 1 points at app 99, which does not exist, so it is dropped. Element 2 is
        // grouped, so it is kept out of the list. That leaves the list empty, which is reported as
        // a failure.
        deliver(response().apply { waterfall.elements = listOf(element(1, 99), element(2, 20, "group_type" to "1")) })
        assertEquals("strategyResponse list is null", failure!!.second)
        // With app 10 present, element 1 stays in the list while the grouped element 2 goes into
        // adnStrategies.
        deliver(response().apply { waterfall.elements = listOf(element(1, 10), element(2, 20, "group_type" to "1")) })
        assertEquals(listOf("octopus"), ready!!.map { it.name })
        assertEquals(listOf("mintegral"), strategy!!.adnStrategies.map { it.name })
    }

    @Test
    fun cachesAChannelsInitParametersOnceForTheNetworksToInitialise() {
        // Only channel 19 is marked as a network to initialise.
        AdnConfigManager.getInstance().adnInitList.add(WMNetworkConfig.WMAdnInit(19))
        deliver(response())
        // The second delivery changes channel 19's appId; the stored value below still has a10, so
        // it is written only once.
        deliver(response().apply { waterfall.apps = listOf(app(10, 19, "changed"), app(20, 7, "a20")) })
        val prefs = PreferenceUtils.getSharedPreferences(RuntimeEnvironment.getApplication())
        // The stored string is the app options map's toString, keyed by the channel id as text.
        assertEquals(mapOf("appId" to "a10", "apiKey" to "key-a10").toString(), prefs.getString("19", null))
        assertNull(prefs.getString("7", null))
        // Channel 7 is not in the init list, so nothing is stored for it, but it is still marked
        // in channelInitMap.
        assertEquals(true, AdnConfigManager.channelInitMap[7])
    }
}
