/*
 * Tests the loader behind the manager: config lookup by key, SDK bidding before the load, the
 * api_timeout cut-off, the adapter cache and its expiry, preloading, and a full-ad report made
 * once per loader. Each case runs through request() and idle() from the shared fixtures.
 * TestVideoAdapter.loads is cleared before each test.
 */
package com.fl.saas.base.manager.loader

import com.fl.saas.base.Events
import com.fl.saas.base.TestVideoAdapter
import com.fl.saas.base.idle
import com.fl.saas.base.place
import com.fl.saas.base.request
import com.fl.saas.base.source
import com.fl.saas.base.manager.AdViewVideoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseLoaderTest {
    @Before
    fun clear() = TestVideoAdapter.loads.clear()

    @Test
    fun requestGetsTheConfigRunsTheSdkBidAndLoadsTheWinner() {
        val events = Events()
        val manager = request(place(source("ok-bid", 30) { isSDKBidAd = true }, source("ok-bid2", 20) { isSDKBidAd = true }), events)
        // Only the winning SDK bidder, ok-bid at 30, is loaded. ok-bid2 at 20 never reaches load.
        assertEquals(listOf("ok-bid"), TestVideoAdapter.loads)
        assertEquals(listOf("prepared"), events.log)
        assertEquals("ok-bid", manager.adInfo.tagId)
        assertEquals(30, manager.ecpm)
    }

    @Test
    fun missingConfigFailsWith20400() {
        val events = Events()
        // The place is stored under its own id, but the request asks for a different key, so no
        // config is found.
        val manager = request(place(source("ok-a")), events, key = "no-such-key")
        assertEquals(listOf("failed 20400"), events.log)
        // With no adapter chosen, adInfo gives an empty tag and ecpm reads 0.
        assertEquals("", manager.adInfo.tagId)
        assertEquals(0, manager.ecpm)
    }

    @Test
    fun sdkBidThatNeverAnswersIsGivenUpAfterTheApiTimeout() {
        val events = Events()
        request(place(source("silent-bid", 30) { isSDKBidAd = true }, source("ok-w", 10)) { api_timeout = 500 }, events)
        // request() ran only the tasks due at that moment. The silent bidder holds back the
        // waterfall source, so nothing is prepared yet.
        assertEquals(listOf<String>(), events.log)
        // Advancing the clock by the 500 ms api_timeout lets the loader give up on the bidder and
        // prepare ok-w.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("prepared"), events.log)
    }

    @Test
    fun cachedAdaptersArePoppedOnceAndNotAfterExpiry() {
        val manager = request(place(source("ok-a", 5)))
        val adapter = manager.validAdapterOrNull
        // The same now is passed to each pop, so only the entry's age counts, not how long the
        // test takes to run.
        val now = System.currentTimeMillis()
        manager.pushCacheAdapter(adapter)
        assertSame(adapter, manager.popCacheAdapter(adapter.adSource.place_id, now))
        // A pop removes the entry, so a second pop finds nothing.
        assertNull(manager.popCacheAdapter(adapter.adSource.place_id, now))
        manager.pushCacheAdapter(adapter)
        // 31 minutes later the pushed adapter counts as expired and is not returned.
        assertNull(manager.popCacheAdapter(adapter.adSource.place_id, now + 31 * 60 * 1000))
    }

    @Test
    fun preloadedAdServesTheNextRequestWithoutALoad() {
        val manager = request(place(source("ok-a")))
        val preloaded = place(source("ok-pre", 8))
        var done = 0
        // The callback runs once when the preload finishes.
        manager.preload(preloaded) { done++ }
        idle()
        assertEquals(1, done)
        val events = Events()
        val next = request(preloaded, events)
        // ok-pre is loaded only by the preload. The later request for the same place uses it
        // without a new load and gets its price, 8.
        assertEquals(listOf("ok-a", "ok-pre"), TestVideoAdapter.loads)
        assertEquals(listOf("prepared"), events.log)
        assertEquals(8, next.ecpm)
    }

    @Test
    fun fullAdIsReportedOncePerLoaderAndNotForPreloads() {
        // Counts the lines starting with full ad that are logged under YdSDK-Report.
        fun reports() = ShadowLog.getLogsForTag("YdSDK-Report").count { it.msg.startsWith("full ad") }
        val manager = request(place(source("ok-a")))
        request(place(source("ok-b")), manager = manager)
        // Two requests on one manager give a single report.
        assertEquals(1, reports())
        val preloading = request(place(source("fail-a")))
        preloading.preload(place(source("ok-pre"))) {}
        idle()
        request(place(source("ok-b")), manager = preloading)
        // The count stays at 1: neither this manager's failed request, its preload nor its later
        // request adds a report.
        assertEquals(1, reports())
    }
}
