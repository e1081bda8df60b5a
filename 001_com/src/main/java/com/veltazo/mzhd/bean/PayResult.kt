/*
 * Copies the resultStatus, result and memo entries of a payment result map into read-only
 * properties. Keys must match exactly and other keys are ignored. A missing map, a missing key or
 * a null value leaves that property as an empty string.
 */
package com.veltazo.mzhd.bean

import android.text.TextUtils

/**
 * 支付宝支付结果，由 PayTask.payV2 返回的 Map 解析
 * resultStatus 为 9000 代表支付成功，其它状态码含义见支付宝文档
 */
class PayResult(rawResult: Map<String?, String?>?) {
    /** 结果状态码 */
    var resultStatus: String = ""
        private set

    /** 本次操作返回的结果数据（需验签） */
    var result: String = ""
        private set

    /** 提示信息 */
    var memo: String = ""
        private set

    init {
        rawResult?.forEach { (key, value) ->
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = value ?: ""
            } else if (TextUtils.equals(key, "result")) {
                result = value ?: ""
            } else if (TextUtils.equals(key, "memo")) {
                memo = value ?: ""
            }
        }
    }

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
