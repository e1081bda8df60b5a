package com.veltazo.mzhd.sdk

/**
 * 前端请求体
 */
data class ParamsBean(

    val params: String,
    val method: String

)
