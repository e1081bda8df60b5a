/*
 * Immutable generic reply that pairs a numeric code and message with a typed payload.
 */
package com.veltazo.mzhd.base

data class ResponseData<T>(val code:Int,val msg:String,val data:T)
