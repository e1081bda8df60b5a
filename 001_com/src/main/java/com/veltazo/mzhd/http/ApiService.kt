/*
 * Declares the server endpoints that Retrofit turns into calls, each a suspend function run inside
 * a coroutine. Most return the BaseBean wrapper around a typed payload. The report calls declare
 * no return type, so callers get no parsed result. Two generic methods take a full URL and header
 * map and return the raw ResponseBody for callers to parse.
 */
package com.veltazo.mzhd.http

import com.veltazo.mzhd.bean.BaseBean
import com.veltazo.mzhd.bean.DramaFollowInfo
import com.veltazo.mzhd.bean.InitConfigInfo
import com.veltazo.mzhd.bean.KeyData
import com.veltazo.mzhd.bean.UserInfo
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {
    //初始化
    @GET("/api/open/serve/init")
    suspend fun getInitConfig():BaseBean<InitConfigInfo>

    //微信登陆
    @POST("/api/user/login/wechat")
    suspend fun wechatLogin(@Body requestBody: RequestBody):BaseBean<KeyData>

    //用户信息
    @GET("/api/user/info/mine")
    suspend fun getUserInfo():BaseBean<UserInfo>

    //设备信息提交
    @POST("/api/user/device/android")
    suspend fun reportDeviceInfo(@Body requestBody: RequestBody):BaseBean<KeyData>

    //短剧观看时间上报
    @POST("/api/tv/report/view")
    suspend fun reportDramaTime(@Body requestBody: RequestBody)

    //短剧解锁上报
    @POST("/api/tv/video/unlock")
    suspend fun reportUnlock(@Body requestBody: RequestBody)

    //短剧关注
    @POST("/api/tv/video/zan")
    suspend fun setDramaZanState(@Body requestBody: RequestBody):BaseBean<DramaFollowInfo>

    //上报广告详情
    @POST("/api/ad/report/detail")
    suspend fun reportAdInfo(@Body requestBody: RequestBody)

    //新人奖励
    @POST("/api/ad/reward/newcomer")
    suspend fun getNewUserReward(@Body requestBody: RequestBody):BaseBean<KeyData>

    //上报插屏广告
    @POST("/api/ad/report/ecpm")
    suspend fun reportInters(@Body requestBody: RequestBody)

    @POST
    suspend fun requestPost(
        @Url url: String,
        @HeaderMap headerMap : Map<String, String>,
        @Body requestBody: RequestBody
    ): ResponseBody

    /**
     * Same as requestPost but with no body; the caller must read and close the ResponseBody.
     */
    @GET
    suspend fun requestGet(@Url url: String,@HeaderMap headerMap : Map<String, String>): ResponseBody
}
