/*
 * Unit tests, run without Android, that check how f and g compare and hash and what c.d() returns.
 * Each test builds fresh instances and shares no state.
 */
package com.bytedance.sdk.djx.proguard

import com.bytedance.sdk.djx.proguard.aj.f
import com.bytedance.sdk.djx.proguard.aj.g
import com.bytedance.sdk.djx.proguard.h.c
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProguardActionsTest {
    @Test
    fun actionsAreEqualOnEveryFieldOnly() {
        assertEquals(f(7L, true), f(7L, true))
        assertEquals(f(7L, true).hashCode(), f(7L, true).hashCode())
        assertNotEquals(f(7L, true), f(7L, false))
        assertNotEquals(f(7L, true), f(8L, true))
        assertEquals(g(7L, 3, true), g(7L, 3, true))
        assertEquals(g(7L, 3, true).hashCode(), g(7L, 3, true).hashCode())
        assertNotEquals(g(7L, 3, true), g(7L, 4, true))
        assertNotEquals(g(7L, 3, true), g(7L, 3, false))
        // The casts to Any let the assertion compare two different types. An f and a g built with
        // the same long and flag are still expected to differ.
        assertNotEquals(f(7L, true) as Any, g(7L, 1, true) as Any)
    }

    @Test
    fun feedResponseWithoutDataIsAnEmptyList() {
        // Before setData is called, d() is expected to return an empty list, not null.
        val rsp = c()
        assertTrue(rsp.d().isEmpty())
        val episodes = listOf(com.bytedance.sdk.djx.model.f())
        rsp.setData(episodes)
        assertEquals(episodes, rsp.d())
    }
}
