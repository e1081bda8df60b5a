/*
 * Turns a third-party login outcome into a callback through ZsInterface.postCallback. On
 * completion it copies the platform's openid, uid, name, iconurl and gender entries into a JSON
 * object as open_id, union_id, nick_name, avatar and gender, and sends it as text with code 1.
 * Cancel sends code 2, and failure sends code 3 with the error message.
 */
package com.veltazo.mzhd.ui.webjs

import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.bean.SHARE_MEDIA
import org.json.JSONObject

/**
 * 平台授权登录监听
 */
class WechatAuthListener(private val zsInterface: ZsInterface,
                                      private val method: String) : UMAuthListener {

    /**
     * 授权开始的回调
     */
    override fun onStart(platform: SHARE_MEDIA?) {

    }

    /**
     * 授权完成回调
     */
    override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
        try {
            val userInfo = JSONObject()
            // JSONObject.put with a null value removes the key, so missing entries are simply
            // absent from the JSON sent back.
            userInfo.put("open_id", data?.get("openid"))
            userInfo.put("union_id", data?.get("uid"))
            userInfo.put("nick_name", data?.get("name"))
            userInfo.put("avatar", data?.get("iconurl"))
            userInfo.put("gender", data?.get("gender"))
            zsInterface.postCallback(method, zsInterface.getCallbackBean(1, "${userInfo}", "授权成功"))
        } catch (ex: Exception) {
            zsInterface.postCallback(method, zsInterface.getCallbackBean(101, "", "${ex.message}"))
        }
    }

    /**
     * 取消授权回调
     */
    override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
        zsInterface.postCallback(method, zsInterface.getCallbackBean(2, "", "取消授权"))
    }

    /**
     * 授权失败回调
     */
    override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
        zsInterface.postCallback(method, zsInterface.getCallbackBean(3, "", "${t!!.message}"))
    }

}
