/*
 * Tests DailyAdCounter's shared instance. It keeps a show count for each ad type in shared
 * preferences, stamped with the time it was counted, and drops counts from an earlier day when it
 * loads them.
 */
package com.velrilio.sdk.cache

import com.czhj.sdk.common.ClientMetadata
import com.velrilio.sdk.reward.WMRewardAdRequest
import com.velrilio.sdk.splash.WMSplashAdRequest
import com.velrilio.sdk.utils.PreferenceUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DailyAdCounterTest {
    private val reward = WMRewardAdRequest("p", "u", null)
    private val counter = DailyAdCounter.getInstance()

    /**
     * ClientMetadata is set up with the application before each test.
     */
    @Before
    fun start() = ClientMetadata.getInstance().initialize(RuntimeEnvironment.getApplication())

    @Test
    fun countsShowsPerAdTypeAndReadsThemBackOnTheSameDay() {
        counter.loadCounts()
        counter.incrementCount(reward)
        counter.incrementCount(reward)
        // Reloading must read back both increments, so counts made on the same day survive
        // loadCounts.
        counter.loadCounts()
        assertEquals(2, counter.getCount(reward))
        // A splash request is counted separately and starts at 0.
        assertEquals(0, counter.getCount(WMSplashAdRequest("p", "u", null)))
    }

    @Test
    fun startsFromZeroOnANewDay() {
        val yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L
        // Stores a reward count of 5 stamped one day earlier, under reward_num with number and
        // time fields.
        PreferenceUtils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("reward_num", JSONObject().put("number", 5).put("time", yesterday).toString()).commit()
        counter.loadCounts()
        // The day-old count is dropped on load, so counting starts again from 0 and the next
        // increment gives 1.
        assertEquals(0, counter.getCount(reward))
        counter.incrementCount(reward)
        assertEquals(1, counter.getCount(reward))
    }
}
