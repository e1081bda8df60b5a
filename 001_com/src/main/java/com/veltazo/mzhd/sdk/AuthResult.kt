/*
 * Builds an authorization result from the same map fields as PayResult. It then splits the result
 * string on & and picks out alipay_open_id, auth_code and result_code by their key= prefix. When
 * removeBrackets is true, one leading and one trailing double quote are stripped from each picked
 * value.
 */
package com.veltazo.mzhd.sdk

import com.veltazo.mzhd.bean.PayResult

/**
 * 支付宝授权结果，由 AuthTask.authV2 返回的 Map 解析
 * resultStatus 为 9000 且 resultCode 为 200 代表授权成功
 * result 形如 success="true"&auth_code="xxx"&result_code="200"&alipay_open_id="xxx"&user_id="xxx"
 */
class AuthResult(rawResult: Map<String?, String?>?, removeBrackets: Boolean) {
    /** 结果状态码 */
    var resultStatus: String = ""
        private set

    /** 授权返回的结果串 */
    var result: String = ""
        private set

    /** 提示信息 */
    var memo: String = ""
        private set

    /** 200 表示授权成功 */
    var resultCode: String = ""
        private set

    /** 授权码，可用于换取 access_token */
    var authCode: String = ""
        private set

    /** 支付宝用户的 open_id */
    var alipayOpenId: String = ""
        private set

    init {
        val status = PayResult(rawResult)
        resultStatus = status.resultStatus
        result = status.result
        memo = status.memo
        // An empty result splits into a single empty item that matches no prefix, so the three
        // fields stay empty. If a key repeats, the last value is kept.
        for (item in result.split("&")) {
            if (item.startsWith("alipay_open_id=")) {
                alipayOpenId = removeBrackets(item.substring("alipay_open_id=".length), removeBrackets)
            } else if (item.startsWith("auth_code=")) {
                authCode = removeBrackets(item.substring("auth_code=".length), removeBrackets)
            } else if (item.startsWith("result_code=")) {
                resultCode = removeBrackets(item.substring("result_code=".length), removeBrackets)
            }
        }
    }

    /**
     * 去掉值两端的双引号
     */
    private fun removeBrackets(str: String, remove: Boolean): String {
        // Example: "200" with its quotes becomes 200. A lone quote is removed by the first check,
        // which leaves an empty string that the second check does not change.
        var value = str
        if (remove) {
            if (value.startsWith("\"")) {
                value = value.substring(1)
            }
            if (value.endsWith("\"")) {
                value = value.substring(0, value.length - 1)
            }
        }
        return value
    }

    override fun toString(): String {
        return "authCode={$authCode}; resultStatus={$resultStatus}; memo={$memo}; result={$result}"
    }
}
