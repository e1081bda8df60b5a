/*
 * Adds the app's common headers to every request and then passes it down the OkHttp chain. The
 * device auth and bundle values are AES-encrypted, and the time is in Unix seconds. The token and
 * uuid headers are sent only when their stored values are non-empty.
 */
package com.veltazo.mzhd.http

import android.text.TextUtils
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.utils.AESUtil
import com.veltazo.mzhd.utils.HeaderHelper
import com.veltazo.mzhd.utils.SpUtil
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request();
        val newRequestBuilder = oldRequest.newBuilder();
        newRequestBuilder.addHeader("Accept", "application/json, text/plain, */*");
        newRequestBuilder.addHeader("Content-Type", "application/json");
        newRequestBuilder.addHeader("tv-aid", AESUtil.encryptAES(HeaderHelper.getAuth2(MyApp.CONTEXT)));
        newRequestBuilder.addHeader("tv-device", "android");
        // Integer division drops the milliseconds, for example 12345678 becomes 12345.
        newRequestBuilder.addHeader("tv-time", (System.currentTimeMillis() / 1000).toString());
        // Throws if MyApp.instance is still null when a request runs.
        newRequestBuilder.addHeader("tv-channel", MyApp.instance!!.umChannelName)
        newRequestBuilder.addHeader("tv-bundle", AESUtil.encryptAES(HeaderHelper.bundleStr));
        // isEmpty also treats null as empty, so a missing token adds no header.
        if (!TextUtils.isEmpty(SpUtil.getString("sp.user.access_token"))) {
            newRequestBuilder.addHeader("tv-token", SpUtil.getString("sp.user.access_token").toString());
        }
        if (!TextUtils.isEmpty(SpUtil.getString("sp.reward.uuid"))) {
            newRequestBuilder.addHeader("tv-uuid", SpUtil.getString("sp.reward.uuid").toString());
        }
        val newRequest = newRequestBuilder.build()
        return chain.proceed(newRequest)
    }
}
