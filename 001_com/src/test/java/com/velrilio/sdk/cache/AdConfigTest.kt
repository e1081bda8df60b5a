/*
 * Tests the values AdConfig derives: the bid kind from hb and bidType, the units of the channel
 * timeout, the channel and placement key, ready-ad expiry, option lookups, and channel 19's notice
 * URLs taken from the bid body.
 */
package com.velrilio.sdk.cache

import com.czhj.wire.okio.ByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdConfigTest {
    /**
     * Every test starts from a config whose numeric settings are all 0 and which has no options.
     */
    private fun config() = AdConfig(1, "wm1", null, "s1", "r1", false, null, 0, 0, 0, 0)

    @Test
    fun aBidIsPlainOrSpecialOnlyWithHeaderBiddingOn() {
        // With hb 1, bidType 0 is a plain bid and bidType 1 is a special one.
        val c = config().apply { hb = 1; bidType = 0 }
        assertTrue(c.isHbPlainBid && !c.isHbSpecialBid)
        c.bidType = 1
        assertTrue(!c.isHbPlainBid && c.isHbSpecialBid)
        // hb 0 turns both off, whatever bidType is.
        c.hb = 0
        assertFalse(c.isHbPlainBid || c.isHbSpecialBid)
    }

    @Test
    fun channelTimeoutIsInSecondsForTimeType0ElseInMilliseconds() {
        val c = config()
        // Time type 0 means seconds, so 3 becomes 3000.
        c.setChannelTimeout(3, 0)
        assertEquals(3000, c.channelTimeout)
        // Type 1 keeps 300 as milliseconds.
        c.setChannelTimeout(300, 1)
        assertEquals(300, c.channelTimeout)
    }

    @Test
    fun placementKeyJoinsChannelAndPlacement() {
        val c = config().apply { channelId = 19; placementId = "p1" }
        assertEquals("19:p1", c.channelPlacementKey)
    }

    @Test
    fun aReadyAdExpiresOnlyWithAnExpiryAndOnceItHasPassed() {
        val c = config()
        assertFalse(c.isExpired)
        // The expiry is 10 s: 9 s after the ready time the ad is not expired, and 11 s after it
        // is.
        c.setExpiredTime(10)
        c.readyTime = System.currentTimeMillis() - 9_000
        assertFalse(c.isExpired)
        c.readyTime = System.currentTimeMillis() - 11_000
        assertTrue(c.isExpired)
    }

    @Test
    fun optionsGiveTheTemplateAndSubTypeOrEmpty() {
        val c = config()
        // Missing options read as empty strings, not null.
        assertEquals("" to "", c.nativeTemplateId to c.subType)
        c.addOptions(mapOf("nativeTemplateId" to "t1", "subType" to "draw"))
        assertEquals("t1" to "draw", c.nativeTemplateId to c.subType)
    }

    @Test
    fun channel19TakesItsNoticeUrlsFromTheBidResponseOthersKeepTheirs() {
        val body = """{"adBids":[{"winNoticeUrl":"w19","lossNoticeUrl":"l19"}]}"""
        // The response has its own win and loss URLs, while its body holds different ones.
        val c = config().apply { hbResponse = AdConfig.BidResponse("w", "l", "b1", body, ByteString.of(1, 2)) }
        c.channelId = 7
        assertEquals("w" to "l", c.hbResponse.winUrl to c.hbResponse.loseUrl)
        // Only with channel 19 are the URLs read from the first adBids entry in the body.
        c.channelId = 19
        assertEquals("w19" to "l19", c.hbResponse.winUrl to c.hbResponse.loseUrl)
        // The response bytes are kept whatever the channel is.
        assertEquals(listOf<Byte>(1, 2), c.hbResponse.responseBytes.toList())
    }
}
