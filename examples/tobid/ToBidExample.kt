/*
 * Plays the SDK core by hand around its cache classes, sharing state through fields: the strategy
 * listener fills configs and concurrency, load() sets show once an element loads and closed once
 * its ad closes, and await() runs the looper until those change. Strategy delivery comes first so
 * configs exist; the cache round trip then feeds ResponseDispatcher a reloaded copy; each of the
 * two rounds builds a fresh PreloadManager over the configs not yet shown, shows the first ad
 * ready and waits for its close before counting it.
 */
package tobid

import android.app.Activity
import android.os.Looper
import com.czhj.sdk.common.ClientMetadata
import com.velrilio.mtg.InterstitialAdapter
import com.velrilio.mtg.InterstitialVideoAdapter
import com.velrilio.sdk.base.WMAdapterError
import com.velrilio.sdk.cache.AdConfig
import com.velrilio.sdk.cache.DailyAdCounter
import com.velrilio.sdk.cache.PreloadManager
import com.velrilio.sdk.cache.ResponseDispatcher
import com.velrilio.sdk.cache.StrategyLoader
import com.velrilio.sdk.cache.WaterfallCache
import com.velrilio.sdk.cache.WaterfallStrategy
import com.velrilio.sdk.core.BaseAdController
import com.velrilio.sdk.custom.WMCustomAdapterProxy
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter
import com.velrilio.sdk.interstitial.WMInterstitialAdRequest
import com.velrilio.sdk.models.MediationApp
import com.velrilio.sdk.models.MediationChannel
import com.velrilio.sdk.models.MediationElement
import com.velrilio.sdk.models.StrategyWaterFall
import com.velrilio.sdk.models.WaterfallResponse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Does the ToBid SDK core's part for the strategy cache, Mintegral and Octopus pieces: an interstitial
 * strategy (GDT, which has no adapter in this app, then Octopus as a custom adapter, then Mintegral)
 * goes through ResponseDispatcher into AdConfigs and through WaterfallCache; PreloadManager runs it
 * twice, the GDT element timing out each time and its backup loading and showing; DailyAdCounter counts the shows.
 */
@RunWith(RobolectricTestRunner::class)
class ToBidExample {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val request = WMInterstitialAdRequest("wm-inter", "user1", null)
    /**
     * Calling it marks the config shown and shows the ad; it is reset to null each round so
     * await() waits for a new load.
     */
    private var show: (() -> Unit)? = null
    /**
     * Set when the shown ad reports close; each round waits on it before counting the show.
     */
    private var closed = false
    /**
     * isAdShown on these configs is how the second round leaves out the element shown in the
     * first.
     */
    private var configs = emptyList<AdConfig>()
    private var concurrency = 0
    private val controller = object : BaseAdController() {
        override fun onLoadTimeout(config: AdConfig, error: WMAdapterError) = println("  ${config.name} timed out: $error")
    }.apply { preloadFlag = true }

    /**
     * element_id equals mediation_app_id, so element n uses app n; eCPM is 400 - id * 100, giving
     * 300, 200 and 100, and the first element's single_channel_timeout is 1 against 5 for the
     * others.
     */
    private fun element(id: Int, placement: String, timeout: Int) = MediationElement().apply {
        element_id = id; mediation_app_id = id; options = mapOf("placementId" to placement); single_channel_timeout = timeout; ecpm = 400 - id * 100
    }

    /**
     * A channel is custom exactly when an ad class is given; only the custom channel also names an
     * init class for load() to build.
     */
    private fun channel(id: Int, name: String, adClass: String? = null, initClass: String? = null) = MediationChannel().apply {
        channel_id = id; this.name = name; is_custom = adClass != null; ad_class = adClass; ad_init_class = initClass
    }

    private fun response() = WaterfallResponse().apply {
        sign = "sign-1"
        waterfall = WaterfallResponse.Waterfall().apply {
            strategy_id = "strategy-7"; strategy_expire_timestamp = 600; time_type = 0
            strategy_waterfall = StrategyWaterFall().apply { element_ids = listOf(1, 2, 3); concurrent_count = 1 }
            elements = listOf(element(1, "gdt-slot", 1), element(2, "octopus-slot", 5), element(3, "mtg-unit", 5))
            // App n points at channel 100 + n, matching the channels below; the second app's info
            // is JSON, the others plain strings, and each is stored as both appId and custom_info.
            apps = listOf(1 to "gdt-app", 2 to """{"appid":"octopus-app"}""", 3 to "mtg-placement").map { (id, info) ->
                MediationApp().apply { app_id = id; mediation_channel_id = 100 + id; options = mapOf("appId" to info, "custom_info" to info) }
            }
            channels = listOf(channel(101, "gdt"),
                channel(102, "octopus", "com.ads.adapter.tobid.OctopusInterstitialLoader", "com.ads.adapter.tobid.OctopusInit"),
                channel(103, "mintegral"))
        }
    }

    private val strategyListener = object : StrategyLoader.ResponseListener {
        override fun onStrategyReady(type: Int, list: List<AdConfig>, ws: WaterfallStrategy, wf: WaterfallResponse.Waterfall) {
            configs = list; concurrency = ws.concurrentCount
        }
        override fun onStrategyFailed(adn: List<AdConfig>?, s: AdConfig?, code: Int, message: String) = println("strategy failed: $code $message")
    }

    @Test
    fun run() {
        ClientMetadata.getInstance().initialize(activity)
        DailyAdCounter.getInstance().loadCounts()
        ResponseDispatcher.deliverResponse(0, response(), request, strategyListener)
        for (c in configs) println("AdConfig ${c.name}: placement ${c.placementId}, timeout ${c.channelTimeout} ms, eCPM ${c.eCpm}, custom ${c.isCustom}")

        val cache = WaterfallCache.getInstance()
        // Saved under the placement id and read back by sign and placement; the lookup with
        // another sign prints what a mismatch returns.
        cache.saveWaterfall(response(), "wm-inter")
        val cached = cache.loadWaterfall("sign-1", "wm-inter")
        println("WaterfallCache: reloaded ${cached.waterfall.strategy_id}, expired: ${cache.loadWaterfallMap("wm-inter")!!["key"]}, other sign: ${cache.loadWaterfall("sign-2", "wm-inter")}")
        // When delivery succeeds, configs is replaced by AdConfigs built from the reloaded copy,
        // so both rounds run on cached data.
        ResponseDispatcher.deliverResponse(0, cached, request, strategyListener)

        repeat(2) { round ->
            println("-- ad ${round + 1}: PreloadManager, ${concurrency} at a time, over ${configs.filter { !it.isAdShown }.map { it.name }}")
            // Cleared each round so await() waits for this round's load and close, not the last
            // round's.
            show = null
            closed = false
            // Configs already shown are left out, so the second round starts without the first
            // round's ad; the lambda routes every load request to load().
            val manager = PreloadManager(controller, configs.filter { !it.isAdShown }, emptyList(), concurrency, { c, cb -> load(c, cb) }, request)
            manager.preloadStrategies()
            await { show != null }
            // Showing also marks the config shown, which drives the filter in the next round.
            show!!()
            await { closed }
            DailyAdCounter.getInstance().incrementCount(request)
            println("DailyAdCounter: ${DailyAdCounter.getInstance().getCount(request)} interstitial shows today")
            manager.cancelAll()
        }
    }

    /** The SDK core's part: start the element's network and load it, reporting to PreloadManager. */
    private fun load(config: AdConfig, callback: PreloadManager.LoadCallback) {
        println("load ${config.name} (${config.placementId})")
        // Compared with true because isCustom may be null.
        if (config.isCustom == true) {
            // Both classes are created by reflection from names in the channel and need a
            // no-argument constructor; the init class starts the network with the app options
            // before the ad class loads.
            val init = Class.forName(config.adInitClass).getDeclaredConstructor().newInstance() as WMCustomAdapterProxy
            init.setup(config) { _, event, _ -> println("  ${config.name} $event") }
            init.initializeADN(activity, config.appOptions)
            val adapter = Class.forName(config.adClass).getDeclaredConstructor().newInstance() as WMCustomInterstitialAdapter
            // The adapter reports by event name: loadSuccess hands the adapter to PreloadManager
            // and arms show, loadFail passes the error on, close ends the wait, and other events
            // are only printed.
            adapter.setup(config) { _, event, data ->
                println("  ${config.name} $event ${data ?: ""}".trimEnd())
                when (event) {
                    "loadSuccess" -> { callback.onLoadSuccess(config, adapter); show = { config.isAdShown = true; adapter.showAd(activity, null, emptyMap()) } }
                    "loadFail" -> callback.onLoadFailed(config, data as WMAdapterError, "load")
                    "close" -> closed = true
                }
            }
            adapter.loadAd(activity, null, mapOf("placementId" to config.placementId))
        } else if (config.name == "mintegral") {
            // lateinit lets the callback refer to the adapter it is passed to, since show calls
            // ad.show().
            lateinit var ad: InterstitialVideoAdapter
            ad = InterstitialVideoAdapter(activity, object : InterstitialAdapter.InterstitialAdCallback {
                override fun onInterstitialAdPreLoadSuccess() = println("  mintegral campaign loaded")
                override fun onInterstitialAdLoadSuccess() {
                    println("  mintegral video loaded")
                    // Success is reported without an adapter object, unlike the custom branch.
                    callback.onLoadSuccess(config, null); show = { config.isAdShown = true; ad.show() }
                }
                override fun onInterstitialAdFailToLoad(error: WMAdapterError) = callback.onLoadFailed(config, error, "load")
                override fun onInterstitialAdStartPlaying() = println("  mintegral show")
                override fun onInterstitialAdPlayEnd() = println("  mintegral video complete")
                override fun onInterstitialAdFailToPlaying(error: WMAdapterError) = println("  mintegral show failed $error")
                override fun onInterstitialAdClick() = println("  mintegral click")
                // Any close ends the round's wait, rewarded or not.
                override fun onInterstitialAdClose(reward: Boolean) { println("  mintegral close"); closed = true }
            })
            ad.load(config.appId, config.placementId, config.options)
        } else {
            // No callback is called here, so this element can only end by timing out.
            println("  no ${config.name} adapter in this app: it will time out after ${config.channelTimeout} ms")
        }
    }

    /** Runs the main looper (moving its clock for the timeouts) while the Octopus thread pool works. */
    private fun await(done: () -> Boolean) {
        // 300 tries of 20 ms looper time each allow 6 seconds of looper clock before error() fails
        // the test.
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The real sleep gives background threads time to post to the looper between idles.
            Thread.sleep(5)
        }
        error("timed out")
    }
}
