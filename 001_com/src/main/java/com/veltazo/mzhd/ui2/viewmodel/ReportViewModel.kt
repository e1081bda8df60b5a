/*
 * Sends one ad-event report per call. reportAdInfo packs its arguments into a JSON body and posts
 * it through RetrofitHelper.apiService inside baseHttp, and its empty onFail means failures are
 * not reported back.
 */
package com.veltazo.mzhd.ui2.viewmodel

import com.veltazo.mzhd.base.BaseViewModel
import com.veltazo.mzhd.http.CallbackListener
import com.veltazo.mzhd.http.RetrofitHelper
import org.json.JSONObject

class ReportViewModel : BaseViewModel() {

    /**
     * isClick defaults to 0. The times, type, source, ecpm and code id are copied unchanged into
     * the body under the field names the server uses.
     */
    fun reportAdInfo(loadSucTime: Long, rewardTime: Long, adType: Int, adSource: String, ecpm: String, codeId: String, isClick: Int = 0) {
        baseHttp(object : CallbackListener {
            override suspend fun todo() {
                val json = JSONObject()
                json.put("req_success_time", loadSucTime)
                json.put("callback_success_time", rewardTime)
                json.put("ad_type", adType)
                json.put("ad_source", adSource)
                json.put("ecpm", ecpm)
                json.put("code_id", codeId)
                json.put("is_click", isClick)
                RetrofitHelper.apiService.reportAdInfo(getRequestBody(json.toString()))
            }

            override suspend fun onFail() {
            }
        })
    }

}
