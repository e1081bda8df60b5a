/*
 * Value-compared config record; the two interval fields take 3 and 120 when a constructor call
 * omits them.
 */
package com.veltazo.mzhd.bean

import java.io.Serializable

data class InitConfigInfo(
    val newcomer: String,
    val welfare: String,
    //短剧滑动弹窗间隔
    val drama_draw_interval: Int = 3,
    //短剧banner弹窗间隔
    val drama_banner_interval: Int = 120
) : Serializable
