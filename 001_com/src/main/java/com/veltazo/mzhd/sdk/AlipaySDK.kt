/*
 * Bridges the Alipay client SDK to a web page: payment and V2 authorization run on worker threads,
 * and their result maps return through a main-looper Handler that reports to the page with
 * AppUtils.postCallback. Every entry point first stores the activity, web view and callback method
 * name in the object's shared fields, and the result handlers read those fields later. A newer
 * call therefore replaces the target of any result still pending. The OpenAuthTask path reports
 * through authCallback instead of the Handler. A successful payment also posts an EventBus
 * MessageEvent with code 10001.
 */
package com.veltazo.mzhd.sdk

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.OpenAuthTask
import com.alipay.sdk.app.PayTask
import com.veltazo.mzhd.bean.PayResult
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import com.veltazo.mzhd.view.x5.X5WebView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.HashMap

object AlipaySDK {
    /**
     * These three fields are written by pay, aliPayAuthV2 and aliPayAuth and read by mHandler and
     * authCallback, which use them to pick the web view and callback method for a result.
     */
    private var activity: Activity? = null
    private var myWebView: X5WebView? = null
    private var method: String = ""
    /**
     * 支付宝支付业务
     * @param orderInfo
     */
    fun pay(
        activity: Activity,
        webView: X5WebView,
        orderInfo: String,
        method: String
    ) {
        this.activity = activity
        this.myWebView = webView
        this.method = method
        // payV2 blocks until the cashier returns, so it runs on its own thread. The result map is
        // handed to mHandler as an SDK_PAY_FLAG message.
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    //支付宝登陆授权,同步有返回值
    fun aliPayAuthV2(
        activity: Activity,
        webView: X5WebView,
        authInfo: String,
        method: String
    ) {
        this.activity = activity
        this.myWebView = webView
        this.method = method
        // authV2 blocks like payV2, so the result map travels to mHandler as an SDK_AUTH_FLAG
        // message.
        val authRunnable: Runnable = Runnable {
            // 调用授权接口，获取授权结果
            val authTask = AuthTask(activity)
            val result = authTask.authV2(authInfo, true)
            val msg = Message()
            msg.what = SDK_AUTH_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        // 必须异步调用
        val authThread = Thread(authRunnable)
        authThread.start()
    }

    //支付宝登陆授权,有返回值
    fun aliPayAuth(
        activity: Activity,
        webView: X5WebView,
        authInfo: String,
        method: String
    ) {
        this.activity = activity
        this.myWebView = webView
        this.method = method
        val params = HashMap<String, String>()
        params["url"] = authInfo
        // Unlike the other two entry points, this call starts no thread of its own, and its
        // outcome arrives in authCallback.
        OpenAuthTask(activity).execute(
            "zszhuan_alipay",
            OpenAuthTask.BizType.AccountAuth, params, authCallback, false
        )
    }

    /**
     * 支付宝授权登录调用结果
     */
    private val authCallback: OpenAuthTask.Callback =
        object : OpenAuthTask.Callback {
            override fun onResult(
                status: Int,
                result: String?,
                bundle: Bundle?
            ) {
                // Only status 9000 is reported, with the bundle's auth_code wrapped in JSON. Any
                // other status sends nothing back to the page.
                if (status == 9000) {
                    val _auth_code = bundle!!.getString("auth_code")
                    val jsonObject = JSONObject()
                    jsonObject.put("auth_code", _auth_code)
                    AppUtils.postCallback(myWebView!!, method, 1, jsonObject.toString(), "授权成功")
                }
            }
        }

    /**
     * Bound to the main looper so that postCallback reaches the WebView on the UI thread,
     * whichever worker thread sent the message.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // The obj is the map returned by payV2 in the pay Runnable.
                    val result = msg.obj as Map<String?, String?>

                    @SuppressWarnings("unchecked") val payResult =
                        PayResult(result)
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    val resultInfo: String = payResult.result // 同步返回需要验证的信息
                    // On failure this string becomes the callback code, for example "6001" becomes
                    // 6001. A non-numeric status would make toInt throw.
                    val resultStatus: String = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        AppUtils.postCallback(
                            myWebView!!,
                            method,
                            1,
                            "",
                            "支付成功"
                        )
                        // Sent only after the page callback, so other subscribers learn which
                        // method finished paying.
                        EventBus.getDefault().post(MessageEvent(10001, method))
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        AppUtils.postCallback(
                            myWebView!!,
                            method,
                            resultStatus.toInt(),
                            payResult.toString(),
                            "支付失败，请重试!"
                        )
                    }
                }
                SDK_AUTH_FLAG -> {
                    val result = msg.obj as Map<String?, String?>
                    val authResult = AuthResult(result, true)
                    val resultStatus: String = authResult.resultStatus
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(
                            authResult.resultCode,
                            "200"
                        )
                    ) {
                        // 获取alipay_open_id，调支付时作为参数extern_token 的value
                        // 传入，则支付账户为该授权账户
                        val jsonObject = JSONObject()
                        // Success needs both resultStatus "9000" and resultCode "200". The page
                        // then gets the auth code and open id as a JSON string.
                        jsonObject.put("auth_code", authResult.authCode)
                        jsonObject.put("auth_openid", authResult.alipayOpenId)
                        AppUtils.postCallback(myWebView!!, method, 1, jsonObject.toString(), "授权成功")
                    } else {
                        // Failure passes the numeric status as the code and authResult.result as
                        // the message, with empty data.
                        AppUtils.postCallback(
                            myWebView!!,
                            method,
                            resultStatus.toInt(),
                            "",
                            authResult.result
                        )
                    }
                }
            }
        }
    }

    /**
     * The two flags tell handleMessage whether obj holds a payment result or an authorization
     * result.
     */
    private const val SDK_PAY_FLAG = 1

    private const val SDK_AUTH_FLAG = 2
}
