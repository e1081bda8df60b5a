/*
 * Logs in with a JSON login payload: it exchanges it for an access token, then fetches and stores
 * the user profile, and reports the outcome through the UserViewModel's LiveData. Results go to
 * loginUserInfoLD (the profile, or null on failure) and messages go to toastLD. The token is saved
 * in SpUtil before the profile request is made.
 */
package com.veltazo.mzhd.ui2.viewmodel

import com.veltazo.mzhd.bean.KeyData
import com.veltazo.mzhd.bean.UserInfo
import com.veltazo.mzhd.http.CallbackListener
import com.veltazo.mzhd.http.RetrofitHelper
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.SpUtil

class WechatLoginListener(
    private val viewModel: UserViewModel,
    private val wechatInfoJson: String
) :
    CallbackListener {
    /**
     * Each path through the two requests posts exactly one value to loginUserInfoLD, so an
     * observer gets a single result per attempt.
     */
    suspend override fun todo() {

        val baseBean = RetrofitHelper.getApiService()
            .wechatLogin(viewModel.getRequestBody(wechatInfoJson))
        if (baseBean == null) {
            viewModel.loginUserInfoLD.postValue(null)
            viewModel.toastLD.postValue("登录失败，请重试！")
            return
        }
        // 2.token非空判断
        if ((baseBean.code != 2000 || (baseBean.data as KeyData).token.isEmpty())) {
            if (baseBean.msg.isNotEmpty()) {
                viewModel.toastLD.postValue(baseBean.msg)
            } else {
                viewModel.toastLD.postValue("登录失败，请重试！")
            }
            viewModel.loginUserInfoLD.postValue(null)

            return
        }
        // 3.保存access_token
        SpUtil.put("sp.user.access_token", (baseBean.data as KeyData).token)
        // 4.保存user_info
        val baseBean1 = RetrofitHelper.getApiService().getUserInfo()
        if(baseBean1 != null && baseBean1.code == 2000){
            AppUtils.saveUserInfo((baseBean1.data as UserInfo),false)
            viewModel.loginUserInfoLD.postValue(baseBean1.data)
        }else{
            viewModel.loginUserInfoLD.postValue(null)
            val msg = baseBean1?.msg
            if (!msg.isNullOrEmpty()) {
                viewModel.toastLD.postValue(msg)
            } else {
                viewModel.toastLD.postValue("登录失败，请重试！")
            }

        }
    }

    suspend override fun onFail() {
        viewModel.loginUserInfoLD.postValue(null)
        viewModel.toastLD.postValue("登录失败，请重试！")
    }
}
