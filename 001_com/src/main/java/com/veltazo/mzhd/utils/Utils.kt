/*
 * Collects stateless helpers for number and phone formatting, clipboard access, launching apps,
 * URLs and APK installs, reading device identifiers and SIM info, converting between dp and px,
 * and sharing a drama link. The object holds no fields, so the calls share no state and can be
 * made in any order. Several helpers build on each other. amountFormat and formatForWan both
 * truncate through moneyFormat, and setZanNumber goes through formatForWan. getStatusBarHeight
 * converts through px2dp, and getWowanDeviceId falls back to getDeviceInfo.
 */
package com.veltazo.mzhd.utils

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Selection
import android.text.TextUtils
import android.widget.EditText
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

object Utils {

    /**
     * 格式化 0.00
     */
    fun moneyFormat(num: BigDecimal): String {
        return try {
            val df = DecimalFormat("0.00")
            // FLOOR rounds toward negative infinity, not toward zero. So 1.239 gives "1.23", and
            // -1.231 gives "-1.24".
            df.roundingMode = RoundingMode.FLOOR
            df.format(num)
        } catch (e: Exception) {
            "0.00"
        }
    }

    fun subZeroAndDot(s: String): String {
        var ss = s
        // Trimming happens only when a dot exists after the first character. "100" keeps its
        // zeros, and ".50" is left as it is.
        if (ss.indexOf(".") > 0) {
            // The anchor ties the match to the end of the string, so every trailing zero goes.
            // "2.000" becomes "2.", and the next step turns that into "2".
            ss = ss.replace("0+?$".toRegex(), "")//去掉多余的0
            ss = ss.replace("[.]$".toRegex(), "")//如最后一位是.则去掉
        }
        return ss
    }

    //数字格式化 **万
    fun amountFormat(amount: String): String {
        var formatAmount = amount
        try {
            // Input that does not parse as an Int lands in the empty catch, so the original string
            // comes back unchanged.
            val temp = Integer.parseInt(amount)
            if (temp >= 10000) {
                // Example: 12345 gives 1.2345, which moneyFormat truncates to "1.23" before the
                // suffix is added.
                formatAmount = (temp / 10000.0).toString()
                formatAmount = Utils.moneyFormat(BigDecimal(formatAmount)) + "万"
            }
        } catch (e: Exception) {
        }
        return formatAmount
    }

    /**
     * 检测app是否被安装
     */
    fun checkAppInstalled(context: Context, packageName: String): Boolean {
        var appInfo: ApplicationInfo?
        try {
            // A lookup failure, such as an unknown package name, is caught and reported as not
            // installed.
            appInfo = context.packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
        } catch (e: Exception) {
            appInfo = null
        }
        return appInfo != null
    }

    /**
     * 安装apk
     */
    fun installApkByGuide(activity: Activity,uriString:String) {
        val intent = Intent(Intent.ACTION_VIEW)
        // Before API 24 a plain file Uri is passed to the installer. From API 24 on, the file is
        // exposed through FileProvider instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val uri = Uri.fromFile(File(uriString))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        }else{
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The read grant lets the receiving installer open the content Uri that FileProvider
            // returns.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority is built as the package name plus ".fileProvider". It has to match a
            // FileProvider declared for this app, and getUriForFile throws if the file is outside
            // that provider's configured paths.
            val uri2 = FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", File(uriString))
            intent.setDataAndType(uri2,"application/vnd.android.package-archive")
        }
        activity.startActivity(intent)
    }

    //获取版本名称
    fun getVersionName(context: Context): String {
        val packageManager = context.packageManager
        // An empty string is returned when the package info lookup throws.
        var versionName = ""
        try {
            versionName = packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionName
    }

    //复制
    fun copy(context: Context, string: String) {
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.setPrimaryClip(ClipData.newPlainText("mzhd", string))
    }

    //获取剪切板
    fun getCopyText(context: Context): String {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 只有粘贴板中的内容不为空&&字节大于0才去显示，否则getPrimaryClip()有可能报空指针
        if (clipboard.hasPrimaryClip() && clipboard.primaryClip != null && clipboard.primaryClip!!.itemCount > 0) {
            val clipboardText = clipboard.primaryClip!!.getItemAt(0).text
            if (clipboardText != null) {
                return clipboardText.toString()
            }
        }
        return ""
    }

    //获取手机顶部状态栏的高度
    fun getStatusBarHeight(context: Context): Int {
        return try {
            // getIdentifier returns 0 when the resource is missing, so the next call throws and
            // the fallback of 20 is used.
            val resourceId: Int = context.getResources().getIdentifier("status_bar_height", "dimen", "android")
            //根据资源ID获取响应的尺寸值
            px2dp(context, context.getResources().getDimensionPixelSize(resourceId)).toInt()
        } catch (e: Exception) {
            20
        }
    }

    fun moveSelectionToEnd(editText: EditText) {
        editText.text.let {
            Selection.setSelection(it, it.length)
        }
    }

    /**
     * 格式化手机号码
     */
    fun formatPhone(mobile: String): String {
        var phone = mobile
        // Only strings longer than 5 characters are masked, keeping the first 3 and last 4.
        // "13812345678" becomes "138****5678", and shorter input is returned unchanged.
        if (mobile.length > 5) {
            val start = mobile.substring(0, 3)
            val end = mobile.substring(mobile.length - 4, mobile.length)
            phone = start + "****" + end
        }
        return phone
    }

    fun openApp(context: Context, packageName: String) {
        try {
            // If the package has no launch intent, the failed start is caught and only printed.
            context.startActivity(context.packageManager.getLaunchIntentForPackage(packageName))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //打开web页面
    fun openUrl(context: Context, url: String) {
        try {
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(url))
            context.startActivity(intent)
        } catch (e: Exception) {
            // A failed start, for example when no activity handles the Uri, is shown to the user
            // as a toast with the exception message.
            toast(context, e.message.toString())
        }
    }

    //获取设备号
    fun getDeviceid(context: Context?): String {
        if (context == null) {
            return ""
        }

        var deviceId = ""
        try {
            // The hardware id is read only when READ_PHONE_STATE is granted. Any error from that
            // read is ignored, so the code can still fall back.
            val hasReadPermission
                    = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            try {
                val tm: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                if (hasReadPermission == PackageManager.PERMISSION_GRANTED) {
                    deviceId = tm.deviceId
                }
            } catch (e: Exception) {
            }

            if (TextUtils.isEmpty(deviceId)) {//部分手机使用getDeviceId()获取不到值
                // The ANDROID_ID fallback applies only from API 29 on. Below that, an empty
                // hardware id is returned as "".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // Any other exception also falls back to ANDROID_ID, whatever the API level.
            deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }
        return deviceId
    }

    /*
    获取设备信息
    oaid
    imei
    androidid
     */
    fun getDeviceInfo(activity:Activity):String {
        val oaid= AppUtils.getOaid()
        val imei=DeviceUtils.getIMEI(activity,0)
        val androIdId=DeviceUtils.getAndroidID(activity)
        // The first non-empty value wins, checked in order: the oaid, then the IMEI for slot 0,
        // then the Android id. If all are empty, the result is "".
        return when {
            !TextUtils.isEmpty(oaid) -> {
                oaid
            }
            !TextUtils.isEmpty(imei) -> {
                imei.toString()
            }
            !TextUtils.isEmpty(androIdId) -> {
                androIdId.toString()
            }
            else -> {
                ""
            }
        }
    }

    /*
    wowan后台设备号
     */
    fun getWowanDeviceId(activity: Activity):String{
        val oaid= AppUtils.getOaid()
        // Exceptions from the getDeviceInfo fallback are turned into "".
        return try {
            if(!TextUtils.isEmpty(oaid)){
                oaid
            }else{
                getDeviceInfo(activity)
            }
        }catch (e:Exception){""}
    }

    //获取sim卡状态
    fun getSimStatus(context: Context): Boolean {
        //获取手机SIM卡运营商信息
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val operator = tm.simOperator // 如果有SIM卡，则返回MCC+MNC，前面3位MCC，紧接着2位MNC.
        if (!TextUtils.isEmpty(operator)) {
            // True only when the SIM operator code equals one of these four values. An empty code
            // or any other value gives false.
            if (operator == "46000" || operator == "46002" || operator == "46001" || operator == "46003"
            ) { //判断运营商
                return true
            }
        }
        return false
    }


    fun getSimNumber(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val operator = tm.simOperator
        // Any non-empty operator code is returned, whether or not it is one of the four listed
        // values.
        if (!TextUtils.isEmpty(operator)) {
            if (operator == "46000" || operator == "46002" || operator == "46001" || operator == "46003") {
                //判断运营商
            }
            return operator
        }
        return ""
    }

    /**
     * 获取随机数
     */
    fun getRandom(min: Int, max: Int): Int {
        // Both ends are inclusive. With min 1 and max 3, Math.random()*3 truncates to 0, 1 or 2,
        // giving 1 to 3.
        return min + (Math.random() * (max - min + 1)).toInt()
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dp2px(context: Context, dp: Int): Float {
        // The result is not rounded. For example, 10 dp at density 2.75 gives 27.5.
        return dp * context.resources.displayMetrics.density //屏幕逻辑密度
    }

    fun dp2px(context: Context, dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dp(context: Context, px: Int): Float {
        // Dividing by density is the inverse of dp2px. The result is a Float for callers to
        // truncate or round.
        return px / context.resources.displayMetrics.density //屏幕逻辑密度
    }

    //万化格式
    fun formatForWan(num: String): String {
        var formatTotal = num
        try {
            val temp = Integer.parseInt(num)
            // The 亿 check must come first, because every value of at least 100000000 also passes
            // the 万 check. For example, 123456789 gives "1.23亿" and 56789 gives "5.67万".
            if (temp >= 100000000) {
                val value = temp / 100000000.0
                formatTotal = moneyFormat(BigDecimal(value.toString())) + "亿"
            } else if (temp >= 10000) {
                val value = temp / 10000.0
                formatTotal = moneyFormat(BigDecimal(value.toString())) + "万"
            }
        } catch (e: java.lang.Exception) {

        }
        return formatTotal
    }


    //设置赞的数量（原数量*30）
    fun setZanNumber(number: Int): String {
        return try {
            // The count is multiplied by 30 before formatting. For example, 400 gives 12000, shown
            // as "1.20万".
            formatForWan((number * 30).toString())
        } catch (e: java.lang.Exception) {
            "点赞"
        }
    }

    /* 分享短剧 */
    fun dramaShare(activity: Activity, dramaId: String, dramaName: String, dramaCoverUrl: String) {
        try {
            val sb = StringBuilder()
            // The landing link carries the current user id from AppUtils.getUserId() and the app's
            // package name as query parameters.
            sb.append("http://share.example/applanding")
            sb.append("?")
            sb.append("shifuId=")
            sb.append(AppUtils.getUserId())
            sb.append("&")
            sb.append("package")
            sb.append("=")
            sb.append("com.veltazo.mzhd")
            val web = UMWeb(sb.toString())
            web.title = "我正在观看《" + dramaName + "》，快来一起看吧！"
            // The thumbnail is loaded from the cover URL passed in by the caller.
            web.setThumb(UMImage(activity, dramaCoverUrl))
            web.description = "看剧领福利，每日领不停尽在熊掌乐园"
            // The share goes to the WEIXIN platform only. The result, error and cancel callbacks
            // each show a long toast, and onStart does nothing.
            ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web)
                .setCallback(object : UMShareListener {
                    override fun onStart(p0: SHARE_MEDIA?) {}
                    override fun onResult(p0: SHARE_MEDIA?) {
                        longToast(activity, "分享成功")
                    }

                    override fun onError(p0: SHARE_MEDIA?, throwable: kotlin.Throwable?) {
                        longToast(activity, throwable?.message.toString())
                    }

                    override fun onCancel(p0: SHARE_MEDIA?) {
                        longToast(activity, "取消分享")
                    }

                }).share()
        } catch (e: Exception) {
            // This catches only exceptions thrown while the share is being built and started.
            // Failures reported later arrive through onError.
            longToast(activity, "分享出错，请重新尝试")
        }
    }
}
