/*
 * Immutable record of an account, its status code and a real name, compared by value.
 */
package com.veltazo.mzhd.bean

data class AlipayInfo(val alipay_account: String,val alipay_status: Int,val real_name:String)
