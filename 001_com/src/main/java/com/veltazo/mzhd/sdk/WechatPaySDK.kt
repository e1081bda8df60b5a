/*
 * Starts WeChat app payments through the WeChat Open SDK. initApi must run first: it creates and
 * registers the IWXAPI kept in this singleton, and pay builds a PayReq from payInfo and sends it
 * through that api.
 */
package com.veltazo.mzhd.sdk

import android.app.Activity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

object WechatPaySDK {

    private var api: IWXAPI? = null

    /**
     * Holds the method passed to the last pay call, or is emptied when that call throws.
     */
    var methodName = ""

    /**
     * 初始化api
     */
    fun  initApi(activity:Activity){
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true)
        api!!.registerApp("YOUR_WECHAT_APP_ID")
    }

    fun pay(payInfo:JSONObject, method: String){
        try{
            methodName = method
            val req = PayReq()
            req.appId ="YOUR_WECHAT_APP_ID"
            // getString throws if a key is missing, so nothing is sent.
            req.partnerId = payInfo.getString("partnerId")
            req.prepayId = payInfo.getString("prepayId")
            req.packageValue ="Sign=WXPay"
            req.nonceStr = payInfo.getString("nonceStr")
            req.timeStamp =payInfo.getString("timeStamp")
            req.sign =payInfo.getString("sign")
            // If initApi never ran, api!! throws here and the catch clears methodName.
            api!!.sendReq(req)
        } catch (e:Exception){
            methodName = ""
        }

    }
}
