/*
 * Tests the and, or and negate combinators and isEqual of this package's Predicate, over small
 * fixed inputs.
 */
package com.fl.saas.common.util.feature

import org.junit.Assert.assertEquals
import org.junit.Test

class PredicateTest {
    private val positive = Predicate<Int> { it > 0 }
    private val even = Predicate<Int> { it % 2 == 0 }

    @Test
    fun combinesTests() {
        // For -2, -1, 1 and 2: and holds only for 2, or fails only for -1, and negate holds only
        // for the two negatives.
        val values = listOf(-2, -1, 1, 2)
        assertEquals(listOf(false, false, false, true), values.map { positive.and(even).test(it) })
        assertEquals(listOf(true, false, true, true), values.map { positive.or(even).test(it) })
        assertEquals(listOf(true, true, false, false), values.map { positive.negate().test(it) })
    }

    @Test
    fun isEqualComparesByEqualsAndMatchesNullOnlyToNull() {
        // A new String with the same content still matches, so isEqual uses equals, not identity.
        // A null input never matches a non-null target.
        assertEquals(listOf(true, false, false), listOf("a", "b", null).map { Predicate.isEqual<String>(String(charArrayOf('a'))).test(it) })
        assertEquals(listOf(true, false), listOf(null, "a").map { Predicate.isEqual<String>(null).test(it) })
    }
}
