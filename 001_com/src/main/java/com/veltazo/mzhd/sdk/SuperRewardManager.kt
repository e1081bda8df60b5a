/*
 * Runs a reward-ad flow in which the reward is earned by installing an app from the clicked ad
 * and, when required, using it for a set number of seconds. startSuperRewardAd stores the
 * activity, web view, callback method name and timing, then shows the ad, or posts code 101 when
 * usage permission is needed but missing. The companion's broadcast receiver passes install
 * intents to the shared instance. That instance records the package in ActiveConfig, takes a usage
 * baseline and posts code 12. updateSuperState then posts 11 with the seconds left, or 10 and
 * resets once the reward is due.
 */
package com.veltazo.mzhd.sdk

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.veltazo.mzhd.advert.OnRewardListener
import com.veltazo.mzhd.advert.tobid.RewardSigMobUtils
import com.veltazo.mzhd.advert.tobid.SigMobAdConstants
import com.veltazo.mzhd.bean.ActiveConfig
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.longToast
import com.veltazo.mzhd.view.x5.X5WebView
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

class SuperRewardManager {

    /**
     * Only startSuperRewardAd sets this and reSetStatus clears it; updateSuperState does nothing
     * while it is false.
     */
    private var isInit = false

    /**
     * Usage time of the installed package read at install time; getLastTime subtracts it so only
     * later use counts.
     */
    private var startTime: Long = 0

    private var userId: String = ""
    private var method: String = ""
    private var mActivity: Activity? = null
    /**
     * Set only by the ad's onAdClick, so install broadcasts are ignored until the ad has been
     * clicked.
     */
    private var isSuperAdClick = false
    /**
     * Seconds of use the installed app needs before the reward is due.
     */
    private var useTime = 30
    private var mWebView: X5WebView? = null

    private var mCodeId = SigMobAdConstants.SM_Reward_Code

    private var needPermission = true

    /**
     * 开始超级激活激励广告
     * @param  times   默认30s
     */
    fun startSuperRewardAd(
        activity: Activity, webview: X5WebView,
        webMethod: String, uid: String, codeId: String, needPer: Int = 1, times: Int = 30
    ) {
        // Clears ActiveConfig and the previous click first, so an earlier session's install state
        // cannot satisfy this one.
        reSetStatus()
        isInit = true
        mActivity = activity
        mWebView = webview
        method = webMethod
        userId = uid
        useTime = times
        mCodeId = codeId
        // Only the value 1 turns the usage check on; any other value lets the install alone earn
        // the reward.
        needPermission = needPer == 1

        if (!needPermission || AppUtils.isGrantedUsagePermission(activity)) {
            showRewardAd()
        } else {
            if (null != mWebView) {
                // The ad is not shown here, but isInit stays true.
                AppUtils.postCallback(mWebView!!, method, 101, "", "未获取读取安装列表权限")
            }
        }
    }


    fun getPackageNameAndChangeState(context: Context, intent: Intent?) {
        if (intent != null) {
            if (intent.action == "android.intent.action.PACKAGE_ADDED") {
                val dataString = intent.dataString
                // Requires more than the 8-character "package:" prefix, e.g. "package:com.a.b"
                // yields "com.a.b".
                if (dataString != null && dataString.length > 8) {
                    // 去掉 "package:" 前缀
                    val installAppPkgName = dataString.substring(8)
                    // Installs or updates of this app itself are ignored.
                    if (installAppPkgName != context.packageName) {
                        try {
                            // state < 1 means only the first qualifying install in a session is
                            // recorded.
                            if (installAppPkgName.isNotEmpty() && ActiveConfig.isSupering && ActiveConfig.state < 1 && isSuperAdClick) {
                                ActiveConfig.installPkg = installAppPkgName
                                ActiveConfig.state = 1
                                startTime = mActivity?.let {
                                    AppUtils.getTimePkgUsed(it, installAppPkgName).toLong()
                                }!!
                                mWebView?.let {
                                    // The app info is built and posted before the method goes on
                                    // to updateSuperState.
                                    runBlocking {
                                        val appInfo = JSONObject()
                                        appInfo.put(
                                            "app_name",
                                            AppUtils.getAppName(mActivity, installAppPkgName)
                                        )
                                        appInfo.put("package_name", installAppPkgName)
                                        appInfo.put(
                                            "app_icon",
                                            AppUtils.getAppIcon(mActivity, installAppPkgName)
                                        )
                                        AppUtils.postCallback(
                                            mWebView!!,
                                            method,
                                            12,
                                            appInfo.toString(),
                                            "安装完成"
                                        )
                                    }
                                }
                                // Checks right away: with the usage check on, little or no use has
                                // passed yet, so with useTime 30 it usually posts code 11 with
                                // about 30; without the check it posts 10 at once.
                                updateSuperState()
                                toastInstalledApp()

                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
    }

    private fun toastInstalledApp() {
        try {
            mActivity?.let {
                val msg = "安装完成后，体验【${useTime}】秒即可领取奖励"
                it.longToast(msg)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Leaves mWebView, method, useTime and needPermission as they were; startSuperRewardAd
     * overwrites them.
     */
    fun reSetStatus() {
        ActiveConfig.reset()
        isInit = false
        mActivity = null
        isSuperAdClick = false
        startTime = 0
    }

    /**
     * 展示超级广告
     */
    private fun showRewardAd() {
        // Must be set before the ad shows, because the install receiver only records packages
        // while isSupering is true.
        ActiveConfig.isSupering = true
        RewardSigMobUtils.getInstance()!!.showAdvert(
            mActivity!!,
            userId,
            mCodeId,
            2,
            "",
            mWebView!!,
            method,
            object : OnRewardListener {

                override fun onAdClick() {
                    // The only callback with an effect; it enables install tracking.
                    isSuperAdClick = true
                }

                override fun onAdClose() {

                }

                override fun onCheckApp() {

                }

                override fun onShow(ecpm: String) {

                }

                override fun onVideoComplete() {

                }

                override fun onVideoError() {

                }

            })
    }

    fun updateSuperState() {
        if (!isInit) return
        // After the flow has stopped, state 2 still gets one last code 10 callback and a reset;
        // other states return silently.
        if (ActiveConfig.state == -1 || !ActiveConfig.isSupering) {
            if (ActiveConfig.state == 2) {
                if (null != mWebView) {
                    AppUtils.postCallback(mWebView!!, method, 10, "", "可以领取奖励")
                }
                reSetStatus()
            }
            return
        }

        if (ActiveConfig.installPkg.isEmpty()) {
            return
        }

        // If the recorded package has been uninstalled, nothing is posted.
        if (!AppUtils.isInstall(mActivity!!, ActiveConfig.installPkg)) return

        if (needPermission) {
            val lastTime = getLastTime()
            if (lastTime <= 0) {
                // 安装成功,激活成功,可以领取奖励
                ActiveConfig.state = 2
                if (null != mWebView) {
                    AppUtils.postCallback(mWebView!!, method, 10, "", "可以领取奖励")
                }
                reSetStatus()
            } else {
                if (null != mWebView) {
                    // 未到需要体验的时间
                    AppUtils.postCallback(mWebView!!, method, 11, lastTime.toString(), "未达到体验时间")
                }

                Log.e("****Super", "剩余时间$lastTime")
            }
        } else {
            // 安装成功,激活成功,可以领取奖励
            ActiveConfig.state = 2
            if (null != mWebView) {
                AppUtils.postCallback(mWebView!!, method, 10, "", "可以领取奖励")
            }
            reSetStatus()
        }


    }

    /**
     * Remaining time is useTime minus usage since install, e.g. useTime 30, startTime 100, current
     * usage 118 gives 30 - 18 = 12; zero or below means done.
     */
    private fun getLastTime(): Int {
        var lastTime = useTime
        if (needPermission) {
            val usedTime =
                mActivity?.let { AppUtils.getTimePkgUsed(it, ActiveConfig.installPkg) }!!
            lastTime = useTime - (usedTime - startTime.toInt())
        }
        return lastTime
    }


    companion object {

        /**
         * One lazy shared instance, so the receiver sees the state set by startSuperRewardAd.
         */
        val instance: SuperRewardManager by lazy { SuperRewardManager() }
        /**
         * JvmName keeps this function from clashing on the JVM with the generated getter of
         * instance.
         */
        @JvmName("instanceFn") fun getInstance(): SuperRewardManager = instance


        /**
         * 广播接收者
         */
        fun getSuperRewardBroadcastReceiver(): BroadcastReceiver {
            return object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    // Intents lacking an action or data are dropped; the action itself is checked
                    // in getPackageNameAndChangeState.
                    if (intent?.action == null || intent.data == null) {
                        return
                    }
                    instance.getPackageNameAndChangeState(context, intent)
                }
            }
        }

    }
}
