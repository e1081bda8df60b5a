/*
 * Holds a drama id and a favorite flag as an event object derived from bg.a, with value equality:
 * two instances are equal and hash alike exactly when both fields match.
 */
package com.bytedance.sdk.djx.proguard.aj

/**
 * 剧集收藏动作
 */
class f(dramaId: Long, isFavor: Boolean) : com.bytedance.sdk.djx.proguard.bg.a() {

    @get:JvmName("a")
    val a: Long = dramaId

    @get:JvmName("b")
    val b: Boolean = isFavor

    override fun toString(): String {
        return "BEDramaFavorAction(dramaId=$a, isFavor=$b)"
    }

    override fun hashCode(): Int {
        var result = a.hashCode()
        // Adds 1 for true and 0 for false; e.g. id 5 and true gives 31*5+1 = 156.
        result = 31 * result + (if (b) 1 else 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is f) return false
        if (a != other.a) return false
        if (b != other.b) return false
        return true
    }

}
