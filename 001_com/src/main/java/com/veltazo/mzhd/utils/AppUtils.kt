/*
 * Keeps the app's login session, cached device identifier and a set of Android helpers in one
 * singleton, reading and writing through SpUtil preference keys. A user counts as logged in when
 * "sp.user.access_token" is non-empty: saveUserInfo stores the profile and posts EventBus refresh
 * events, and logout clears the id and token. The usage-time path checks that the package is
 * installed, then queries UsageStatsManager, which only returns data once the usage-access
 * permission is granted. isGrantedUsagePermission reports that permission and openUsageSetting
 * opens the screen where it is granted. Most helpers catch exceptions and fall back to "", 0,
 * false or null.
 */
package com.veltazo.mzhd.utils

import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.bean.UserInfo
import com.veltazo.mzhd.ui2.LoginActivity
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import com.veltazo.mzhd.view.x5.X5WebView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object AppUtils {

    /**
     * Cache for getOaid. Once non-empty it is returned without touching preferences again, while
     * an empty value makes the next call retry the lookup.
     */
    var oaidTxt: String = ""
    /**
     * Recomputed on every read, so it follows login and logout. The JvmName avoids a JVM signature
     * clash with the getToken() function; userId below does the same for getUserId().
     */
    val token: String @JvmName("tokenValue") get() = getToken()
    val userId: String @JvmName("userIdValue") get() = getUserId()

    /**
     * Only checks that a token string is stored, not whether it is still valid. When not logged in
     * and isGo is true, it opens LoginActivity with a bottom slide animation and posts event 102,
     * and activity must then be non-null. It still returns false after launching login.
     */
    fun isLogin(activity: Activity?, isGo: Boolean = false): Boolean {
        if (!TextUtils.isEmpty(SpUtil.getString("sp.user.access_token"))) {
            return true
        } else {
            if (isGo) {
                activity!!.startActivity(Intent(activity, LoginActivity::class.java))
                activity.overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_bottom_out)
                EventBus.getDefault().post(MessageEvent(102, "no_show_inters"))
            }
        }
        return false
    }

    /**
     * 获取AccessToken
     */
    fun getToken(): String {
        try {
            // A missing or empty stored token both yield "".
            if (!TextUtils.isEmpty(SpUtil.getString("sp.user.access_token"))) {
                return SpUtil.getString("sp.user.access_token").toString()
            }
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * 退出登录
     */
    fun logout() {
        // Only the id and token are removed, which makes isLogin false. Name, avatar, newcomer and
        // VIP entries written by saveUserInfo remain in preferences.
        SpUtil.removeKey("sp.user.id")
        SpUtil.removeKey("sp.user.access_token")
    }

    /**
     * 获取UserId
     */
    fun getUserId(): String {
        try {
            if (!TextUtils.isEmpty(SpUtil.getString("sp.user.id"))) {
                return SpUtil.getString("sp.user.id").toString()
            }
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * 获取oaid
     */
    fun getOaid(): String {
        try {
            // "sp.oaid" takes priority over "sp.cn_oaid". If both are empty the cache stays "" and
            // is looked up again next time.
            if (TextUtils.isEmpty(oaidTxt)) {
                if (!TextUtils.isEmpty(SpUtil.getString("sp.oaid"))) {
                    oaidTxt = SpUtil.getString("sp.oaid").toString()
                } else if (!TextUtils.isEmpty(SpUtil.getString("sp.cn_oaid"))) {
                    oaidTxt = SpUtil.getString("sp.cn_oaid").toString()
                }
            }
        } catch (_: Exception) {}
        return oaidTxt
    }

    fun schemeIntent(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK lets a non-Activity context start the intent. A URL with no handling app makes
        // startActivity throw, and that is not caught here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * 回调H5的JS
     */
    fun postCallback(myWebView: X5WebView, method: String, code: Int, data: String, msg: String) {
        try {
            // The page receives one JSON string such as {"code":0,"data":"x","msg":"ok"}, passed
            // to the JS function named by method.
            val json = JSONObject()
            json.put("code", code)
            json.put("data", data)
            json.put("msg", msg)
            myWebView.quickCallJs(method, json.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 毫秒时间显示为分:秒,如32124000显示为55:24
     */
    fun getTimerStr(time: Long): String {
        val buffer = StringBuffer()
        try {
            // For 32124000 ms, 32124 s gives 535 minutes, and 535 % 60 = 55. Then 32124 % 60 = 24,
            // so the result is "55:24". Whole hours are dropped, so 3600000 ms gives "00:00".
            val minute = time / 1000 / 60 % 60
            if (minute > 9) {
                buffer.append("$minute:")
            } else {
                buffer.append("0$minute:")
            }
            val second = time / 1000 % 60
            if (second > 9) {
                buffer.append(second.toString())
            } else {
                buffer.append("0$second")
            }
        } catch (_: Exception) {
        }
        return buffer.toString()
    }

    /**
     * 修改ID为JSON格式
     */
    fun getCsjIdJson(dramaId: String): String {
        try {
            // For "123" this returns {"adPlatform":"csj","id":"123"}; if building the JSON fails,
            // the bare id is returned.
            val json = JSONObject()
            json.put("adPlatform", "csj")
            json.put("id", dramaId)
            return json.toString()
        } catch (_: Exception) { }
        return dramaId
    }

    /**
     * 是否有代理
     */
    fun isWifiProxy(context: Context?): Boolean {
        var proxyHost: String?
        var proxyPort = -1

        // On API 14 and later the JVM proxy system properties are read, and an absent port becomes
        // -1. The result is true only when a host is set and the port is not -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proxyHost = System.getProperty("http.proxyHost")
            var portStr = System.getProperty("http.proxyPort")
            if (portStr == null) {
                portStr = "-1"
            }
            proxyPort = portStr.toInt()
            println("$proxyHost~")
            println("port = $proxyPort")
        } else {
            proxyHost = android.net.Proxy.getHost(context)
            proxyPort = android.net.Proxy.getPort(context)
        }
        return !(TextUtils.isEmpty(proxyHost)) && proxyPort != -1
    }

    /**
     * 保存用户信息
     */
    fun saveUserInfo(userInfo: UserInfo, isWeb: Boolean) {
        try {
            // The in-memory copy in MyApp is set before preferences are written. Event 2001 is
            // posted every time, and event 202 only when the update did not come from the web
            // page. Any exception stops the remaining steps silently.
            MyApp.setUserInfo(userInfo)
            SpUtil.put("sp.user.id", userInfo.user_id)
            SpUtil.put("sp.user.name", userInfo.nickname)
            SpUtil.put("sp.user.avatar", userInfo.avatar)
            SpUtil.put("sp.user_is_new", userInfo.newcomer == 1)
            SpUtil.put("sp.is.vip", userInfo.vip == 1)
            EventBus.getDefault().post(MessageEvent(2001, "refresh_userInfo"))
            if (!isWeb) {
                EventBus.getDefault().post(MessageEvent(202, "refresh_h5"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 打开统计界面
     */
    fun openUsageSetting(context: Context) {
        try {
            // The settings screen may be missing on some devices, so a failure is only logged.
            context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取app的已使用时间
     */
    fun getTimePkgUsed(context: Context, pkg: String): Int {
        // Returns whole seconds of foreground time, or 0 for an empty package, an app that is not
        // installed, pre-Lollipop devices, no stats (as when usage access is not granted) or any
        // error.
        if (pkg.isEmpty()) {
            return 0
        }
        if (!isInstall(context, pkg)) {
            return 0
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return 0
        }
        try {
            val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val endTime = System.currentTimeMillis()
            // The query window covers the last hour, and INTERVAL_BEST leaves the bucket size to
            // the system.
            val startTime = endTime - 3600 * 1000

            val stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, startTime, endTime)
            if (stats != null && stats.size > 0) {
                for (i in stats.indices) {
                    val packageName = stats[i].packageName ?: ""
                    @Suppress("UNUSED_VARIABLE")
                    val lastLaunchTime = stats[i].lastTimeUsed
                    val inForegroundTime = stats[i].totalTimeInForeground
                    // The first matching entry wins. For example, 125000 ms in the foreground
                    // returns 125.
                    if (pkg == packageName) {
                        return inForegroundTime.toInt() / 1000
                    }
                }
            }
            return 0
        } catch (e: Exception) {
            return 0
        }
    }

    /**
     * 判断是否安装app
     */
    fun isInstall(context: Context, packageName: String?): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            // Only NameNotFoundException is caught, so packageName must be non-null. An unknown
            // package leaves packageInfo null and returns false.
            packageInfo = context.packageManager.getPackageInfo(packageName!!, 0)
        } catch (_: PackageManager.NameNotFoundException) { }
        return packageInfo != null
    }

    /**
     * 根据包名，获取app名称
     */
    fun getAppName(activity: Activity?, packageName: String?): String {
        try {
            // A null argument or unknown package is caught by the generic handler and returns "".
            val packageManager = activity!!.packageManager
            val applicationInfo = packageManager.getApplicationInfo(packageName!!, PackageManager.GET_META_DATA)
            return packageManager.getApplicationLabel(applicationInfo).toString() + ""
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * 根据包名，获取app图标
     */
    suspend fun getAppIcon(activity: Activity?, packageName: String?): String? {
        try {
            // 获取PackageManager对象
            val packageManager = activity!!.packageManager

            // 获取应用程序的信息
            val applicationInfo = packageManager.getApplicationInfo(packageName!!, PackageManager.GET_META_DATA)

            // 获取应用程序的图标
            val icon = applicationInfo.loadIcon(packageManager)
            // There are three outcomes: an encoded icon string, null when the drawable could not
            // become a bitmap, or "" on any exception.
            val iconBitmap = BitmapConverter.drawableToBitmap(icon)
            return if (iconBitmap != null) {
                return BitmapConverter.convertBitmap2String(iconBitmap)
            } else {
                null
            }
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * 是否开启了权限
     */
    fun isGrantedUsagePermission(context: Context): Boolean {
        try {
            // Before Lollipop there is no usage-access op, so access is treated as granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                return true
            }
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            var mode = appOps.checkOpNoThrow("android:get_usage_stats", Process.myUid(), context.packageName)
            var granted: Boolean = mode == AppOpsManager.MODE_ALLOWED
            // MODE_DEFAULT defers to the ordinary PACKAGE_USAGE_STATS permission check. Any other
            // mode, or an exception, ends in false.
            if (mode == AppOpsManager.MODE_DEFAULT) {
                granted = context.checkCallingOrSelfPermission(
                    android.Manifest.permission.PACKAGE_USAGE_STATS
                ) == PackageManager.PERMISSION_GRANTED
            }
            if (granted == true) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

}
