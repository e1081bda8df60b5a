/*
 * Runs WeChat sign-in through the UMeng social SDK and hands the resulting profile to
 * UserViewModel. A tap on the login button checks three things in order: that the agreement box is
 * ticked, that WeChat is installed, and that WeChat authorization succeeds. The returned profile
 * fields, a token from MsSafeUtils and an optional inviter code become a JSON string for
 * viewModel.wechatLogin. The inviter code comes from the clipboard one second after initView, so a
 * login sent sooner carries none. LiveData observers show toasts and wait for a non-null UserInfo,
 * which triggers an EventBus message and closes the screen.
 */
package com.veltazo.mzhd.ui2

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.veltazo.mzhd.R
import com.veltazo.mzhd.base.BaseViewModelActivity
import com.veltazo.mzhd.bean.UserInfo
import com.veltazo.mzhd.ui.MyX5WebViewAct
import com.veltazo.mzhd.ui2.viewmodel.UserViewModel
import com.veltazo.mzhd.utils.FastClickUtil
import com.veltazo.mzhd.utils.MsSafeUtils
import com.veltazo.mzhd.utils.Utils
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import com.veltazo.mzhd.utils.longToast
import com.veltazo.mzhd.utils.toast
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class LoginActivity : BaseViewModelActivity<UserViewModel>() {
    // 邀请码
    var inviterCode = ""

    override fun setLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun providerVMClass(): Class<UserViewModel>? {
        return UserViewModel::class.java
    }

    override fun initView() {
        viewModel.toastLD.observe(this) { msg: String ->
            if (msg.isNotEmpty()) {
                this.toast(msg)
            }
        }
        viewModel.loginUserInfoLD.observe(this) { loginUserInfo: UserInfo? ->
            dismissProgressDialog()
            if (loginUserInfo != null) {
                EventBus.getDefault().post(MessageEvent(306, "登录成功预加载"))
                longToast("登录成功")
                finish()
            }
        }
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }
        // Both links open the same web view activity and differ only in the wb_url and wb_title
        // extras.
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            startActivity(
                Intent(
                    mContext,
                    MyX5WebViewAct::class.java
                ).apply {
                    putExtra(
                        "wb_url",
                        "https://static.host.example/bear/user.html"
                    )
                    putExtra("wb_title", "用户服务协议")
                })
        }
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            startActivity(
                Intent(
                    mContext,
                    MyX5WebViewAct::class.java
                ).apply {
                    putExtra(
                        "wb_url",
                        "https://static.host.example/bear/usery.html"
                    )
                    putExtra("wb_title", "隐私政策")
                })
        }
        // The clipboard is read 1000 ms later on the main looper; any exception is swallowed and
        // leaves inviterCode unchanged.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                inviterCode = Utils.getCopyText(this@LoginActivity)
            } catch (e: Exception) {
            }
        }, 1000)
    }

    override fun intData() {
        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            // Repeated taps rejected by FastClickUtil do nothing, which keeps a second
            // authorization from starting.
            if (!FastClickUtil.isFastClick()) {
                val cbCheck = findViewById<CheckBox>(R.id.cb_check)
                if (!cbCheck.isChecked) {
                    longToast("请先阅读《用户协议》和《隐私协议》")
                    return@setOnClickListener
                }
                if (!Utils.checkAppInstalled(mContext, "com.tencent.mm")) {
                    longToast("确认微信是否安装!")
                    return@setOnClickListener
                }
                // The profile arrives asynchronously in the listener below, and only onComplete
                // leads to a login request.
                UMShareAPI.get(mContext)
                    .getPlatformInfo(
                        this@LoginActivity,
                        SHARE_MEDIA.WEIXIN,
                        object : UMAuthListener {
                            override fun onStart(p0: SHARE_MEDIA?) {
                            }

                            override fun onComplete(
                                p0: SHARE_MEDIA?,
                                p1: Int,
                                data: MutableMap<String, String>?
                            ) {
                                try {
                                    // For org.json, put with a null value removes the key, so
                                    // profile entries missing from data are left out rather than
                                    // sent as null.
                                    val jsonObject = JSONObject()
                                    jsonObject.put("openid", data?.get("openid"))
                                    // The SDK's uid entry is sent under the unionid field, name as
                                    // nickname and iconurl as avatar.
                                    jsonObject.put("unionid", data?.get("uid"))
                                    jsonObject.put("nickname", data?.get("name"))
                                    jsonObject.put("avatar", data?.get("iconurl"))
                                    jsonObject.put("gender", data?.get("gender"))
                                    // If getInstance returns null, the !! throws inside this try,
                                    // and the catch shows the message instead of starting the
                                    // login.
                                    jsonObject.put(
                                        "vol_id",
                                        MsSafeUtils.getInstance()!!.getMsToken("login")
                                    )
                                    if (inviterCode.isNotEmpty()) {
                                        jsonObject.put("share_uid", inviterCode)
                                    }
                                    // The dialog is shown only after the JSON is fully built, so
                                    // an exception above never leaves it open.
                                    showProgressDialog()
                                    viewModel.wechatLogin(jsonObject.toString())
                                } catch (e: Exception) {
                                    longToast(e.message.toString())
                                }
                            }

                            override fun onError(
                                p0: SHARE_MEDIA?,
                                p1: Int,
                                throwable: Throwable?
                            ) {
                                longToast(throwable!!.message.toString())

                            }

                            override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                                longToast("取消授权")
                            }


                        })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }
}
