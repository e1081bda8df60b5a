/*
 * Tests the AdViewVideoManager show cycle through request() and the fake adapter. A ready video
 * shows and rewards once, and a show that comes too early fails. The server reward check is added
 * only when the place has server_verify and the request carries a user id.
 */
package com.fl.saas.base.manager

import com.fl.saas.base.Events
import com.fl.saas.base.place
import com.fl.saas.base.request
import com.fl.saas.base.source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdViewVideoManagerTest {
    @Test
    fun requestedReadyVideoIsShownAndRewarded() {
        val events = Events()
        val manager = request(place(source("ok-a", 5)), events)
        assertTrue(manager.isReady)
        manager.show()
        assertEquals(listOf("prepared", "show", "reward", "close"), events.log)
        // TestVideoAdapter clears its ready flag on show, so one load allows exactly one show.
        assertFalse(manager.isReady)
    }

    @Test
    fun showBeforeRequestOrReadyFailsWith20410() {
        val manager = AdViewVideoManager()
        manager.show()
        // With no request yet there is no listener to call, so show only logs a message that
        // mentions requestAd under the YdSDK-Video tag.
        assertTrue(ShadowLog.getLogsForTag("YdSDK-Video").any { it.msg.contains("requestAd") })
        val events = Events()
        // A silent source never answers, so the manager has a listener but no ready ad.
        request(place(source("silent-a")), events, manager)
        manager.show()
        // show then reports 20410 to the listener.
        assertEquals(listOf("failed 20410"), events.log)
    }

    @Test
    fun rewardIsServerCheckedOnlyWithServerVerifyAndAUserId() {
        val verified = Events()
        val manager = request(place(source("ok-a")) { server_verify = true }, verified, userId = "u1")
        manager.show()
        // The check callback carries the manager's reqId and comes between show and reward.
        assertEquals(listOf("prepared", "show", "checked ${manager.reqId}", "reward", "close"), verified.log)
        assertTrue(manager.reqId.isNotEmpty())
        // Each pair lacks one of the two conditions: server_verify without a user id, and a user
        // id without server_verify.
        for ((p, user) in listOf(place(source("ok-a")) { server_verify = true } to null, place(source("ok-a")) to "u1")) {
            val events = Events()
            request(p, events, userId = user).show()
            assertEquals(listOf("prepared", "show", "reward", "close"), events.log)
        }
    }

    @Test
    fun laterRequestWithoutAUserIdIsNotServerChecked() {
        val manager = request(place(source("ok-a")) { server_verify = true }, userId = "u1")
        manager.show()
        val events = Events()
        // The manager is reused, and the user id given on its first request must not carry over to
        // this one.
        request(place(source("ok-a")) { server_verify = true }, events, manager)
        manager.show()
        assertEquals(listOf("prepared", "show", "reward", "close"), events.log)
    }
}
