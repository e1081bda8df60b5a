/*
 * Tests PreloadManager, which loads strategies for a controller up to a concurrency limit and
 * starts a waiting one after each failure. The normal and CTC lists share that limit. Normal loads
 * go through the lambda given to the manager, which records them in loads, and their results come
 * back through m.callback. The fake controller records each timeout by config name.
 */
package com.velrilio.sdk.cache

import android.os.Looper
import com.velrilio.sdk.WindMillAdRequest
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.base.WMAdapterError
import com.velrilio.sdk.core.BaseAdController
import com.velrilio.sdk.reward.WMRewardAdRequest
import com.velrilio.sdk.splash.WMSplashAdRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PreloadManagerTest {
    private val loads = mutableListOf<String>()
    private val timeouts = mutableListOf<String>()
    /**
     * Every manager built here uses this controller, with preloadFlag set.
     */
    private val controller = object : BaseAdController() {
        override fun onLoadTimeout(config: AdConfig, error: WMAdapterError) { timeouts += config.name }
    }.apply { preloadFlag = true }

    private fun config(name: String, placement: String = "p-$name") =
        AdConfig(1, "wm1", null, "s1", "r1", false, null, 0, 0, 0, 0).apply { this.name = name; placementId = placement }

    /**
     * The lambda takes the place of the real load and only records the strategy name. Its second
     * argument is ignored.
     */
    private fun manager(normal: List<AdConfig>, ctc: List<AdConfig>, max: Int, request: WindMillAdRequest = WMRewardAdRequest("wm1", "u", null)) =
        PreloadManager(controller, normal, ctc, max, { s, _ -> loads += s.name }, request)

    private fun fail(m: PreloadManager, c: AdConfig) = m.callback.onLoadFailed(c, WMAdapterError(1, "no fill"), "load")

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun loadsUpToTheConcurrencyThenABackupPerFailureUntilOneSucceeds() {
        val (a, b, c, d) = listOf("a", "b", "c", "d").map { config(it) }
        val m = manager(listOf(a, b, c, d), emptyList(), 2)
        // With a limit of 2, a and b start while c and d wait.
        m.preloadStrategies()
        assertEquals(listOf("a", "b"), loads)
        fail(m, a)
        // a's failure starts c. After b succeeds, c's failure starts nothing more, so d is never
        // loaded.
        m.callback.onLoadSuccess(b, null)
        fail(m, c)
        assertEquals(listOf("a", "b", "c"), loads)
        // The failure's error is kept on the config, with code 1.
        assertTrue(a.isPreloadFail && b.isPreloadSuccess)
        assertEquals(1, a.adapterError.errorCode)
    }

    @Test
    fun leavesTheCtcStrategiesTheirShareOfTheConcurrency() {
        val (x, a, b) = listOf("x", "a", "b").map { config(it) }
        // The CTC strategy x is not loaded through the lambda but takes one of the 2 slots, so
        // only a starts.
        manager(listOf(a, b), listOf(x), 2).preloadStrategies()
        assertEquals(listOf("a"), loads)
        loads.clear()
        val m = manager(listOf(a, b), listOf(x), 1)
        // With a limit of 1, x holds the only slot, so no normal load starts until x fails.
        m.preloadStrategies()
        assertEquals(emptyList<String>(), loads)
        fail(m, x)
        assertEquals(listOf("a"), loads)
    }

    @Test
    fun aStrategyTimesOutAfterItsChannelTimeoutOrThePlacementDefault() {
        val (a, b) = listOf("a", "b").map { config(it) }
        b.setChannelTimeout(500, 1)
        // For a splash request, a has no channel timeout and falls back to 3000 ms, while b's
        // timeout is 500 ms.
        val m = manager(listOf(a, b), emptyList(), 1, WMSplashAdRequest("wm1", "u", null))
        m.preloadStrategies()
        idle(2999)
        assertEquals(emptyList<String>(), timeouts)
        idle(1)
        // At 3000 ms a fails with the channel timeout code, and that failure starts b.
        assertEquals(WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.errorCode, a.adapterError.errorCode)
        assertEquals(listOf("a", "b"), loads)
        idle(500)
        // b times out 500 ms after it started, and both timeouts reach the controller's
        // onLoadTimeout.
        assertEquals(listOf("a", "b"), timeouts)

        val c = config("c")
        // With the default reward request, a strategy with no channel timeout is given 15000 ms.
        manager(listOf(c), emptyList(), 1).preloadStrategies()
        idle(14_999)
        assertFalse(c.isPreloadFail)
        idle(1)
        assertTrue(c.isPreloadFail)
    }

    @Test
    fun aLoadedStrategyIsNotTimedOutAndOneFailingItsCheckIsSkipped() {
        // a's placement id is empty, so it fails its check at once with the empty-placement code
        // and b loads in its slot.
        val (a, b) = listOf(config("a", ""), config("b"))
        val m = manager(listOf(a, b), emptyList(), 1)
        m.preloadStrategies()
        assertEquals(WindMillError.ERROR_AD_PLACEMENT_ID_EMPTY.errorCode, a.adapterError.errorCode)
        assertEquals(listOf("b"), loads)
        m.callback.onLoadSuccess(b, null)
        // b succeeded before its timeout, so waiting 20 s does not mark it failed.
        idle(20_000)
        assertFalse(b.isPreloadFail)
    }

    @Test
    fun aFailedCtcStrategyWithNoNormalOnesLoadsNothingMore() {
        val x = config("x")
        val m = manager(emptyList(), listOf(x), 1)
        m.preloadStrategies()
        // With no normal strategy waiting, the CTC failure starts no load.
        fail(m, x)
        assertEquals(emptyList<String>(), loads)
    }
}
