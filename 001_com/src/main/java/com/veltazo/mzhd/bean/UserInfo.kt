/*
 * Serializable data holder for an account's profile, point, income, sharing and vip values, with a
 * nested AlipayInfo.
 */
package com.veltazo.mzhd.bean

import java.io.Serializable

/**
 * Java serialization of this object also needs alipay_info's type to be Serializable.
 */
data class UserInfo(
    val ad_income_point: Int,
    val alipay_info: AlipayInfo,
    val avatar: String,
    val income_point: Int,
    val nickname: String,
    val point: Int,
    val reg_time: Int,
    val score: Int,
    val share_num: Int,
    val share_uid: String,
    val user_id: String,
    val uuid: String,
    val valid_income: Int,
    val valid_point: Int,
    val vip: Int,
    val vip_income_point: Int,
    val vip_time: Int,
    val waite_valid_income: Int,
    val newcomer: Int // 新人奖励状态
):Serializable
