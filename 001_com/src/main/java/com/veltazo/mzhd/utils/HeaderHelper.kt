/*
 * Builds and caches the device and app identifier strings that header code sends: token, Android
 * ID, IMEI, OAID, a bundle description and two combined auth strings. Each getter fills its
 * matching field on the first call that yields a non-empty value and returns that field
 * afterwards, so an empty result is tried again on the next call. getAuth and getAuth2 read the
 * Android ID, IMEI and OAID through the other getters, so calling them also fills those caches.
 * Failures are caught and become an empty string, or "|||" for the auth strings.
 */
package com.veltazo.mzhd.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.veltazo.mzhd.MyApp
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object HeaderHelper {
    /**
     * Cache fields where an empty string means not yet resolved; they are public vars, so clearing
     * one makes its getter rebuild it.
     */
    var token = ""
    var authStr = ""
    var androidId = ""
    var imei = ""
    var userAgent = ""
    var oaid = ""
    var authStr2 = ""

    var bundleTxt = ""
    /**
     * JvmName is needed because this property's getter would otherwise compile to getBundleStr and
     * clash with the function of that name.
     */
    val bundleStr: String @JvmName("bundleStrValue") get() = getBundleStr()

    @SuppressLint("HardwareIds", "MissingPermission")
    fun getIMEIStr(context: Context): String {
        if (!TextUtils.isEmpty(imei)) return imei
        try {
            @Suppress("DEPRECATION") val tm =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (Build.VERSION.SDK_INT >= 23) {
                // A reported count of 0 is treated as two slots, so both slots 0 and 1 are still
                // tried.
                var simCount = tm.phoneCount
                val strBuilder = StringBuffer()
                if (simCount == 0) simCount = 2
                if (simCount > 0) {
                    for (slotId in 0 until simCount) {
                        //获取IMEI
                        try {
                            // getImei(int) is called through reflection for each slot; if it
                            // throws, getDeviceId(int) is tried for the same slot.
                            val imeiMethod =
                                tm.javaClass.getMethod("getImei", *arrayOf<Class<*>?>(Int::class.java))
                            val imei =
                                imeiMethod.invoke(tm, *arrayOf<Any>(slotId)) as String
                            strBuilder.append(imei)
                            // A separator follows slot 0 only, so two slots returning "A" and "B"
                            // give "A|B".
                            if (slotId == 0) strBuilder.append("|")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            //获取IMEI
                            try {
                                val imeiMethod = tm.javaClass.getMethod(
                                    "getDeviceId",
                                    *arrayOf<Class<*>?>(Int::class.java)
                                )
                                val imei =
                                    imeiMethod.invoke(tm, *arrayOf<Any>(slotId)) as String
                                strBuilder.append(imei)
                                if (slotId == 0) strBuilder.append("|")
                            } catch (e2: Exception) {
                            }
                        }
                    }
                }
                // If every slot failed, the empty string is stored, so the next call tries again.
                imei = strBuilder.toString()
                return imei
            } else {
                // Below API 23 there is one no-argument getImei call, with a trailing "|" added,
                // e.g. "A|".
                try {
                    @SuppressLint("MissingPermission") val imeiMethod =
                        tm.javaClass.getMethod("getImei")
                    imei = (imeiMethod.invoke(tm) as String) + "|"
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    if (TextUtils.isEmpty(imei)) {
                        // Reached only if the reflective call failed or gave an empty string.
                        imei = "${tm.deviceId}|"
                    }
                } catch (e: Exception) {
                }
                return imei
            }
        } catch (e: Exception) {
            //权限不足的情况下，获取不到为空
        }
        // Reached when the telephony service or the outer lookup throws, such as when permission
        // is missing.
        return ""
    }

    fun getTokenStr(): String {
        try {
            if (TextUtils.isEmpty(token)) {
                // The stored token is read from preferences only while the cached value is empty.
                if (!TextUtils.isEmpty(SpUtil.getString("sp.user.access_token").toString())) {
                    token = SpUtil.getString("sp.user.access_token").toString()
                }
            }
            return token
        } catch (e: Exception) {
        }
        return ""
    }

    fun getAndroidIdStr(context: Context): String {
        try {
            if (TextUtils.isEmpty(androidId)) {
                // This Android ID value is cached, so later calls skip the content resolver.
                androidId = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            }
            return androidId
        } catch (e: Exception) {
        }
        return ""
    }

    fun getDeviceOaid(): String {
        try {
            // The OAID is copied only when it is non-empty, so an empty OAID is looked up again
            // next time.
            if (TextUtils.isEmpty(oaid) && !TextUtils.isEmpty(AppUtils.getOaid())) {
                oaid = AppUtils.getOaid().toString()
            }
            return oaid
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    fun getVersionName(context: Context): String {
        val manager: PackageManager = context.packageManager
        try {
            return manager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun getPackageName(context: Context): String {
        val manager: PackageManager = context.packageManager
        try {
            return manager.getPackageInfo(context.packageName, 0).packageName
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun md5(content: String): String {
        try {
            val md5 = MessageDigest.getInstance("MD5")
            val result: ByteArray = md5.digest(content.toByteArray())
            val sb = StringBuffer()
            for (b in result) {
                // Masking keeps each byte in 0..255; byte -1 becomes 255, which is "ff", and 10
                // becomes "a", padded to "0a", giving 32 hex characters in all.
                val number = b.toInt() and 0xff
                var str = Integer.toHexString(number)
                if (str.length < 2) {
                    str = "0$str"
                }
                sb.append(str)
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    fun getBundleStr(): String {
        try {
            if (TextUtils.isEmpty(bundleTxt)) {
                // The format is package|brand|release|versionName|device, and it is built once per
                // process unless bundleTxt is cleared.
                bundleTxt = "com.veltazo.mzhd|${Build.BRAND}|${Build.VERSION.RELEASE}|${getVersionName(MyApp.CONTEXT)}|${Build.DEVICE}"
            }
            return bundleTxt
        } catch (e: Exception) {
        }
        return ""
    }

    fun getAuth(context: Context): String {
        try {
            if (TextUtils.isEmpty(authStr)) {
                val androidId = getAndroidIdStr(context)
                val imei = getIMEIStr(context)
                val oaid = getDeviceOaid()
                // When both the Android ID and IMEI are empty, nothing is cached and the empty
                // authStr is returned.
                if (!TextUtils.isEmpty(androidId) || !TextUtils.isEmpty(imei)) {
                    val sb = StringBuffer()
                    // The order is androidId, imei, oaid. Android ID "a", IMEI "A|B" and OAID "o"
                    // give "a|A|B|o".
                    if (!TextUtils.isEmpty(androidId)) {
                        sb.append(androidId)
                        sb.append("|")
                    } else {
                        sb.append("|")
                    }
                    if (!TextUtils.isEmpty(imei)) {
                        sb.append(imei)
                        sb.append("|")
                    } else {
                        // An empty IMEI appends "||", which keeps the same separator count as a
                        // two-slot IMEI such as "A|B|", e.g. "a|||o".
                        sb.append("||")
                    }
                    if (!TextUtils.isEmpty(oaid)) {
                        sb.append(oaid)
                    } else {
                        // With no OAID the string ends in a doubled separator, e.g. "a|A|B||".
                        sb.append("|")
                    }
                    authStr = sb.toString()
                }
            }
            return authStr
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // "|||" is returned only when an exception escapes the build.
        return "|||"
    }

    fun getAuth2(context: Context): String {
        try {
            if (TextUtils.isEmpty(authStr2)) {
                val androidId = getAndroidIdStr(context)
                val imei = getIMEIStr(context)
                val oaid = getDeviceOaid()
                if (!TextUtils.isEmpty(androidId) || !TextUtils.isEmpty(imei)) {
                    val sb = StringBuffer()
                    // The order here is imei, oaid, androidId, so the values above give "A|B|o|a";
                    // an empty IMEI adds a single "|" here, unlike the "||" in getAuth.
                    if (!TextUtils.isEmpty(imei)) {
                        sb.append(imei)
                        sb.append("|")
                    } else {
                        sb.append("|")
                    }
                    if (!TextUtils.isEmpty(oaid)) {
                        sb.append(oaid)
                        sb.append("|")
                    } else {
                        sb.append("|")
                    }
                    // If the Android ID is empty, the result ends with "|", e.g. "A|B|o||".
                    if (!TextUtils.isEmpty(androidId)) {
                        sb.append(androidId)
                    } else {
                        sb.append("|")
                    }
                    authStr2 = sb.toString()
                }
            }
            return authStr2
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // As in getAuth, "|||" is returned only on an exception, and the cached value is left
        // unchanged.
        return "|||"
    }
}
