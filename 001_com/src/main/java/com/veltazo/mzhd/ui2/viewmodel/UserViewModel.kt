package com.veltazo.mzhd.ui2.viewmodel

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.lahm.library.EasyProtectorLib
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.base.BaseViewModel
import com.veltazo.mzhd.bean.UserInfo
import com.veltazo.mzhd.http.CallbackListener
import com.veltazo.mzhd.http.RetrofitHelper
import com.veltazo.mzhd.ui2.LoginActivity
import com.veltazo.mzhd.utils.AppManager
import com.veltazo.mzhd.utils.AppUtils
import org.json.JSONObject

class UserViewModel : BaseViewModel() {
    /**
     * True after the config request completes, even with an error code; false only from onFail.
     */
    var configLD = MutableLiveData<Boolean>()
    var loginUserInfoLD = MutableLiveData<UserInfo>()

    // 11/21：领取奖励成功（普通/翻倍）
    // 12/22：领取奖励失败（普通/翻倍）
    // 13/23：联网失败（普通/翻倍）
    // 33：失败并提示服务端返回的错误消息
    var newUserRewardLD = MutableLiveData<Int>()
    /**
     * Stays empty until a reward response carries a non-empty trace_id, and is reused by every
     * later doubled claim.
     */
    private var traceId = ""

    fun getInitConfig() {
        baseHttp(object : CallbackListener {
            override suspend fun todo() {
                val bean = RetrofitHelper.apiService.getInitConfig()
                if (bean != null && bean.code == 2000) {
                    try {
                        // A non-numeric flag throws here, and the catch then skips all the
                        // assignments below, leaving their previous values.
                        MyApp.needShowNewUserIcon = Integer.parseInt(bean.data.newcomer) == 1
                        MyApp.needShowWelfare = Integer.parseInt(bean.data.welfare) == 1
                        // 动效间隔
                        if (bean.data.drama_draw_interval > 0) {
                            MyApp.dramaDrawInterval = bean.data.drama_draw_interval
                        } else if (bean.data.drama_draw_interval == -1) {
                            // Both intervals follow the same rule: a positive value is used as is
                            // and -1 becomes 0, while 0 or values like -5 keep whatever MyApp
                            // already holds.
                            MyApp.dramaDrawInterval = 0
                        }
                        // 横条间隔
                        if (bean.data.drama_banner_interval > 0) {
                            MyApp.dramaBannerInterval = bean.data.drama_banner_interval
                        } else if (bean.data.drama_banner_interval == -1) {
                            MyApp.dramaBannerInterval = 0
                        }
                    } catch (ex: Exception) {
                    }
                }
                // A null bean or error code still posts true, so observers learn only that the
                // request finished.
                configLD.postValue(true)
            }

            override suspend fun onFail() {
                configLD.postValue(false)
            }
        })
    }

    fun wechatLogin(wechatInfoJson: String) {
        baseHttp(WechatLoginListener(this, wechatInfoJson))
    }

    fun getUserInfo(isWeb: Boolean = false) {
        baseHttp(object : CallbackListener {
            override suspend fun todo() {
                val bean = RetrofitHelper.apiService.getUserInfo()
                if (bean != null) {
                    // On 401 the stored login is cleared and the current activity re-checks login;
                    // the !! and any thrown error are swallowed by the catch.
                    if (bean.code == 401) {
                        try {
                            AppUtils.logout()
                            AppUtils.isLogin(AppManager.getAppManager()!!.currentActivity(), true)
                        } catch (ex: Exception) {
                        }
                    }
                    else if (bean.code == 2000) {
                        AppUtils.saveUserInfo(bean.data, isWeb)
                    }
                }
            }
        })
    }

    fun getNewUserReward(isDouble: Boolean) {
        baseHttp(object : CallbackListener {
            override suspend fun todo() {
                val params = JSONObject()
                params.put("double", isDouble)
                // For example, a plain claim returning trace_id "57" makes the next doubled claim
                // send 57 as a number.
                if (isDouble && traceId.isNotEmpty()) {
                    params.put("trace_id", traceId.toInt())
                }
                val body = getRequestBody(params.toString())
                val bean = RetrofitHelper.apiService.getNewUserReward(body)
                if (bean != null && bean.code == 2000) {
                    newUserRewardLD.postValue(if (isDouble) 21 else 11)
                    // An empty or missing id leaves the earlier traceId in place.
                    if (bean.data?.trace_id?.isNotEmpty() == true)
                        traceId = bean.data?.trace_id!!
                } else {
                    // A server message takes priority: it posts 33, shows the text, and returns
                    // before the generic 12/22 code; a null bean or empty message falls through to
                    // that code.
                    bean?.let {
                        if (bean.msg.isNotEmpty()) {
                            newUserRewardLD.postValue(33)
                            toastLD.postValue(bean.msg)
                            return@todo
                        }
                    }
                    newUserRewardLD.postValue(if (isDouble) 22 else 12)
                }
            }

            override suspend fun onFail() {
                newUserRewardLD.postValue(if (isDouble) 23 else 13)
            }
        })
    }

    fun reportDeviceInfo(context: Context) {
        // Without a token nothing is sent and no LiveData changes.
        if (AppUtils.token.isNotEmpty()) {
            baseHttp(object : CallbackListener {
                override suspend fun todo() {
                    val params = JSONObject()
                    params.put("brand", Build.BRAND)
                    params.put("manufacturer", Build.MANUFACTURER)

                    // Root and emulator checks are sent as 1 or 0 rather than booleans.
                    val is_root =
                        if (EasyProtectorLib.checkIsRoot()) 1 else 0
                    params.put("is_root", is_root)

                    val is_emulator =
                        if (EasyProtectorLib.checkIsRunningInEmulator(context, null)) 1 else 0
                    params.put("is_emulator", is_emulator)

                    val body = getRequestBody(params.toString())

                    val bean = RetrofitHelper.apiService.reportDeviceInfo(body)
                    if (bean != null) {
                        try {
                            // An invalid token clears the login and opens LoginActivity; any
                            // exception from this is swallowed.
                            if (bean.code == 401) {
                                // token无效
                                AppUtils.logout()
                                context.startActivity(Intent(context, LoginActivity::class.java))
                            }
                        } catch (ex: Exception) {
                        }
                    }
                }
            })
        }
    }

    fun reportIntersPrice(context: Context, ecpm: String, codeId: String) {
        baseHttp(object : CallbackListener {
            override suspend fun todo() {
                val params = JSONObject()
                params.put("ecpm", ecpm)
                params.put("source", "android")
                params.put("kind", "table_screen")
                params.put("rit_id", codeId)
                val body = getRequestBody(params.toString())
                // The response is not read and there is no onFail, so the caller gets no result
                // either way.
                RetrofitHelper.apiService.reportInters(body)
            }
        })
    }
}
