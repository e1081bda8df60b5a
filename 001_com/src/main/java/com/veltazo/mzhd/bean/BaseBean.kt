/*
 * Generic value-compared holder of code, message and payload, serializable only when the payload
 * is.
 */
package com.veltazo.mzhd.bean

import java.io.Serializable

data class BaseBean<T>(val code :Int,val msg :String,val data :T) :Serializable
