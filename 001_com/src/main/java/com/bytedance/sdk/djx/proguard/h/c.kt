/*
 * Specializes al.a for a nullable list of model.f, adding two mutable nullable fields and
 * overriding d so callers get an empty list instead of null.
 */
package com.bytedance.sdk.djx.proguard.h

import com.bytedance.sdk.djx.model.DJXEpisodeStatus

class c : com.bytedance.sdk.djx.proguard.al.a<List<com.bytedance.sdk.djx.model.f>?>() {
    @get:JvmName("b")
    @set:JvmName("a")
    var b: com.bytedance.sdk.djx.model.c? = null

    @get:JvmName("a")
    @set:JvmName("a")
    var a: List<DJXEpisodeStatus>? = null

    /**
     * c calls super.d, not this override, so there is no recursion.
     */
    override fun d(): List<com.bytedance.sdk.djx.model.f> = c()

    // 父类数据为空时返回空列表
    fun c(): List<com.bytedance.sdk.djx.model.f> = super.d() ?: emptyList()
}
