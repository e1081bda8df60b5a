/*
 * Checks that the WaterfallCache singleton writes a WaterfallResponse to a file named by its key
 * under PathUtils.getCachePath. A load returns it only for the matching sign. Whether it has
 * expired depends on the file's age compared with strategy_expire_timestamp, and a 60 expires once
 * the file is more than 60 000 ms old.
 */
package com.velrilio.sdk.cache

import com.czhj.sdk.common.ClientMetadata
import com.velrilio.sdk.models.WaterfallResponse
import com.velrilio.sdk.utils.PathUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WaterfallCacheTest {
    private val cache = WaterfallCache.getInstance()

    /**
     * Sign "abc" is the value loadWaterfall must be given to get this response back.
     */
    private fun response(expire: Long) = WaterfallResponse().apply {
        sign = "abc"
        waterfall = WaterfallResponse.Waterfall().apply { strategy_id = "s1"; strategy_expire_timestamp = expire }
    }

    /**
     * The "key" entry of the loaded map says whether the saved strategy has expired.
     */
    private fun expired() = cache.loadWaterfallMap("wf")!!["key"]

    @Before
    fun start() = ClientMetadata.getInstance().initialize(RuntimeEnvironment.getApplication())

    @Test
    fun savesAStrategyAndLoadsItBackOnlyWithItsSign() {
        cache.saveWaterfall(response(60), "wf")
        assertEquals("s1", cache.loadWaterfall("abc", "wf")!!.waterfall.strategy_id)
        assertNull(cache.loadWaterfall("other", "wf"))
        assertNull(cache.loadWaterfall("", "wf"))
    }

    @Test
    fun aStrategyWithNoExpiryRemovesTheCachedOne() {
        cache.saveWaterfall(response(60), "wf")
        // An expiry of 0 deletes the cached file rather than saving a new one.
        cache.saveWaterfall(response(0), "wf")
        assertFalse(File(PathUtils.getCachePath(), "wf").exists())
        assertNull(cache.loadWaterfallMap("wf"))
    }

    @Test
    fun expiryComesFromTheFileAgeAndALoadStartsTheClockAgain() {
        cache.saveWaterfall(response(60), "wf")
        assertEquals(false, expired())
        // Backdates the file by 61 s, one second past the 60 s expiry.
        File(PathUtils.getCachePath(), "wf").setLastModified(System.currentTimeMillis() - 61_000)
        assertEquals(true, expired())
        // A load with the right sign resets the file's age, so the same strategy counts as fresh
        // again.
        cache.loadWaterfall("abc", "wf")
        assertEquals(false, expired())
    }
}
