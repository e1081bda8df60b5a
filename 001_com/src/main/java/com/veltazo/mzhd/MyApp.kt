/*
 * Application entry point. On start it stores the process-wide instance and context, reads the
 * channel name and registers an activity tracker, then starts analytics and the ad SDKs. Its
 * companion object holds shared state that screens read and write directly: the current activity
 * and drama, ad spacing settings, refresh flags and the logged-in user. Nothing here synchronizes
 * that state.
 */
package com.veltazo.mzhd

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.dp.DPSdk
import com.umeng.commonsdk.UMConfigure
import com.velrilio.sdk.WindMillAd
import com.veltazo.mzhd.advert.TTAdManagerHolder
import com.veltazo.mzhd.advert.tobid.SigMobAdConstants
import com.veltazo.mzhd.bean.UserInfo
import com.veltazo.mzhd.utils.SpUtil

class MyApp : Application() {

    // 渠道名（友盟渠道，请求头tv-channel、广告分组都会用到）
    var umChannelName: String = DEFAULT_CHANNEL

    /**
     * Order matters: instance and CONTEXT are set first so later steps can use them, and the
     * channel is read before initUmeng, which passes umChannelName to both preInit and init.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        CONTEXT = applicationContext
        SpUtil.init(this)
        umChannelName = readChannelName()
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        initUmeng()
        initAdSdk()
    }

    /**
     * 渠道名取自AndroidManifest的meta-data UMENG_CHANNEL
     */
    private fun readChannelName(): String {
        try {
            val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            // A null metaData bundle or a missing key gives null, so the default channel is used.
            // A non-string value such as an integer 5 becomes "5" through toString.
            val channel = appInfo.metaData?.get("UMENG_CHANNEL")?.toString()
            if (!TextUtils.isEmpty(channel)) {
                // The !! cannot fail here, because isEmpty is false only for a non-null, non-empty
                // string.
                return channel!!
            }
        } catch (e: Exception) {
        }
        // Reached on a missing or empty value and on any exception from the package lookup.
        return DEFAULT_CHANNEL
    }

    private fun initUmeng() {
        try {
            UMConfigure.setLogEnabled(false)
            UMConfigure.preInit(this, UM_APP_KEY, umChannelName)
            UMConfigure.init(this, UM_APP_KEY, umChannelName, UMConfigure.DEVICE_TYPE_PHONE, "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initAdSdk() {
        // 穿山甲（启动成功后初始化短剧SDK：DPHolder.init）
        try {
            // Each SDK has its own try block, so a failure in the first one does not stop the
            // second from starting.
            TTAdManagerHolder.init(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // ToBid（WindMill）聚合广告
        try {
            WindMillAd.sharedAds().startWithAppId(this, SigMobAdConstants.SIGMOB_APPID)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 记录当前显示的activity
    private val activityLifecycleCallbacks = object : ActivityLifecycleCallbacks {
        // Set on create as well as on resume, so curActivity is already filled before the first
        // resume arrives.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            curActivity = activity
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            curActivity = activity
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            // Only clears when the destroyed activity is still the current one. When A is
            // destroyed after B has resumed, curActivity stays B.
            if (curActivity === activity) {
                curActivity = null
            }
        }
    }

    companion object {
        private const val UM_APP_KEY = "YOUR_UMENG_APP_KEY"
        private const val DEFAULT_CHANNEL = "official"

        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var CONTEXT: Context

        @JvmField
        var instance: MyApp? = null

        /**
         * Throws NullPointerException if called before onCreate has set instance.
         */
        @JvmStatic
        fun getInstance(): MyApp = instance!!

        // 当前显示的activity
        var curActivity: Activity? = null

        // 当前播放的短剧
        var curDramaInfo: DJXDrama? = null

        // H5底部横幅广告距底部的距离(dp)
        var bannerBottom = 0

        // 短剧详情：每隔几集插一个抖音流广告（0不展示）
        var dramaDrawInterval = 3

        // 短剧详情：横幅广告刷新间隔(秒)（0不展示）
        var dramaBannerInterval = 120

        var needShowNewUserIcon = false
        var needShowWelfare = false

        // 短剧流当前短剧id
        var drawCurDramaId = ""
            /**
             * The default setter would be compiled as setDrawCurDramaId(String), the same JVM
             * signature as the explicit function below, so it is renamed to avoid the clash.
             */
            @JvmName("setDrawCurDramaIdValue") set

        fun setDrawCurDramaId(dramaId: String) {
            drawCurDramaId = dramaId
        }

        // 需要刷新点赞/收藏状态
        var isNeedRefreshLCStatus = false
        /**
         * Both properties would get a JVM setter named setNeedRefreshLCStatus, since an
         * is-prefixed property drops the prefix for its setter. This alias's setter is therefore
         * renamed; both names read and write the same value.
         */
        var needRefreshLCStatus: Boolean
            get() = isNeedRefreshLCStatus
            @JvmName("setNeedRefreshLCStatusValue") set(value) {
                isNeedRefreshLCStatus = value
            }

        // 需要刷新追剧列表
        var isNeedRefreshFollowList = false
        /**
         * Same setter-name clash as above, resolved the same way for the follow-list flag.
         */
        var needRefreshFollowList: Boolean
            get() = isNeedRefreshFollowList
            @JvmName("setNeedRefreshFollowListValue") set(value) {
                isNeedRefreshFollowList = value
            }

        // 当前登录用户
        var userInfo: UserInfo? = null
            private set

        /**
         * The only public writer, since the property's setter is private.
         */
        fun setUserInfo(info: UserInfo?) {
            userInfo = info
        }

        /**
         * 短视频(DP) SDK是否启动成功（DPHolder.init中启动）
         */
        fun isDpInitSuccess(): Boolean = DPSdk.isStartSuccess()
    }
}
