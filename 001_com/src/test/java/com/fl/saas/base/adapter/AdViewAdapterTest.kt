/*
 * Tests how one place's sources are turned into a single chosen ad: waterfall layers by hierarchy,
 * top and bottom sources, quick mode, the bidding kinds and failures. A tag starting with fail or
 * ok decides each fake load, and the winner's price becomes the manager's ecpm. Each test reads
 * the winner from ecpm and the load order from loads.
 */
package com.fl.saas.base.adapter

import com.fl.saas.base.Events
import com.fl.saas.base.TestVideoAdapter
import com.fl.saas.base.place
import com.fl.saas.base.request
import com.fl.saas.base.source
import com.fl.saas.base.widget.ErrorInfo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdViewAdapterTest {
    /**
     * This is the static TestVideoAdapter.loads, so it is cleared before each test.
     */
    private val loads = TestVideoAdapter.loads

    @Before
    fun clear() = loads.clear()

    @Test
    fun waterfallLayerThatFailsLeadsToTheNextWhoseBestFillIsShown() {
        val events = Events()
        // Layer 0 holds only fail-a, layer 1 holds ok-b at 5 and ok-c at 9, and layer 2 holds
        // ok-d.
        val manager = request(place(source("fail-a", 50), source("ok-b", 5, 1), source("ok-c", 9, 1), source("ok-d", 99, 2)), events)
        // ok-d is never loaded, because the waterfall stops once layer 1 has fill.
        assertEquals(listOf("fail-a", "ok-b", "ok-c"), loads)
        // fail-a's failure does not reach the listener, because a later layer filled.
        assertEquals(listOf("prepared"), events.log)
        // Of ok-b at 5 and ok-c at 9, the higher price wins.
        assertEquals(9, manager.ecpm)
    }

    @Test
    fun layerResultsDecideTheSelection() {
        // the top layer (0) waits for all its sources and takes the best
        assertEquals(9, request(place(source("ok-a", 5), source("ok-b", 9))).ecpm)
        // a top source is taken at once
        assertEquals(5, request(place(source("ok-a", 5, 1) { isTop = true }, source("ok-b", 9, 1))).ecpm)
        // a later layer with fill ends the waterfall even when some of it failed
        loads.clear()
        assertEquals(7, request(place(source("fail-a", 1, 1), source("ok-b", 7, 1), source("ok-c", 9, 2))).ecpm)
        // Layer 1 ends on ok-b's fill at 7, so ok-c in layer 2 is never loaded.
        assertEquals(listOf("fail-a", "ok-b"), loads)
    }

    @Test
    fun quickModeRequestsTheNextLayerOnAFirstFailureAndTakesTheFirstFill() {
        // Every source except ok-c sits in layer 0. ok-b at 5 wins over ok-x at 9 because it
        // filled first, yet ok-c in layer 1 was still requested after fail-a failed.
        val manager = request(place(source("fail-a"), source("ok-b", 5), source("ok-x", 9), source("ok-c", 20, 1)) { isOpenQuickModel = true })
        assertEquals(5, manager.ecpm)
        assertEquals(listOf("fail-a", "ok-b", "ok-x", "ok-c"), loads)
    }

    @Test
    fun biddingSourcesAllReturnBeforeTheBestIsSelected() {
        val events = Events()
        val manager = request(place(source("ok-sdk", 30) { isSDKBidAd = true }, source("ok-api", 20) { isApiBidAd = true },
            source("fail-c2s", 60) { isC2SBidAd = true }, source("ok-c2s", 40) { isC2SBidAd = true }, source("ok-w", 10)), events)
        // ok-c2s at 40 beats the SDK bid at 30, the API bid at 20 and the waterfall source at 10.
        // The failed C2S bid at 60 takes no part.
        assertEquals(40, manager.ecpm)
        assertEquals(listOf("prepared"), events.log)
    }

    @Test
    fun failuresOfEverySourceEndInOneFailure() {
        val events = Events()
        request(place(source("fail-sdk", 3) { isSDKBidAd = true }, source("fail-api", 2) { isApiBidAd = true },
            source("fail-c2s", 1) { isC2SBidAd = true }, source("fail-w", 4)), events)
        // All four sources are tried once before the single failure is reported.
        assertEquals(4, loads.size)
        assertEquals(listOf("failed 4003"), events.log) // the SDK-bid adapter answered last
    }

    @Test
    fun bottomAdsLoadOnlyWhenNothingElseFilled() {
        // The bottom source at 3 is loaded only after the only waterfall source fails.
        assertEquals(3, request(place(source("fail-w", 9), source("ok-bottom", 3) { isBottomAd = true })).ecpm)
        assertEquals(listOf("fail-w", "ok-bottom"), loads)
        loads.clear()
        assertEquals(9, request(place(source("ok-w", 9), source("ok-bottom", 3) { isBottomAd = true })).ecpm)
        // Because ok-w filled, ok-bottom is never loaded.
        assertEquals(listOf("ok-w"), loads)
    }

    @Test
    fun aFailureOfTheSelectedAdGoesToTheListener() {
        val events = Events()
        val manager = request(place(source("ok-a", 5)), events)
        // The chosen adapter reports its own failure after prepared, and its code 7 is expected to
        // reach the events listener.
        manager.validAdapterOrNull.onFailed(manager.validAdapterOrNull, ErrorInfo(7, 0, "render failed"))
        assertEquals(listOf("prepared", "failed 7"), events.log)
    }
}
