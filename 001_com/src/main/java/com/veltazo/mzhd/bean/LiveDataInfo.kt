/*
 * Holds one pair of a method name and its result string.
 */
package com.veltazo.mzhd.bean

data class LiveDataInfo(
    val method: String,//响应参数
    val result: String//返回数据
)
