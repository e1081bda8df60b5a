/*
 * Holds a drama id, an episode index and a liked flag as an event object derived from bg.a,
 * compared and hashed by all three fields.
 */
package com.bytedance.sdk.djx.proguard.aj

/**
 * 剧集点赞动作
 */
class g(dramaId: Long, dramaIndex: Int, isLiked: Boolean) : com.bytedance.sdk.djx.proguard.bg.a() {

    @get:JvmName("a")
    val a: Long = dramaId

    @get:JvmName("b")
    val b: Int = dramaIndex

    @get:JvmName("c")
    val c: Boolean = isLiked

    override fun toString(): String {
        return "BEDramaLikeAction(dramaId=$a, dramaIndex=$b, isLiked=$c)"
    }

    override fun hashCode(): Int {
        var result = a.hashCode()
        // Folds fields in declaration order with factor 31; e.g. id 2, index 3, liked true gives
        // (31*2+3)*31+1 = 2016.
        result = 31 * result + b
        result = 31 * result + (if (c) 1 else 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is g) return false
        if (a != other.a) return false
        if (b != other.b) return false
        if (c != other.c) return false
        return true
    }

}
