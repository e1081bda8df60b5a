/*
 * Bridges a web page in an X5WebView to native Android features such as package checks, APK
 * downloads, sharing, payments, ads, drama screens, device checks and local storage. The page
 * calls a method with a JSON parameter string and the name of a JavaScript function. Most methods
 * move their work onto the main thread through handler. They answer through postCallback with a
 * {code, data, msg} string built by getCallbackBean. downloadApk and getDownloadStatus share
 * isFinish, curAppName and curProgress to track one download at a time. setTaskStartTime,
 * resetTaskStatus and notifyOnResume share isTaskStart.
 */
package com.veltazo.mzhd.ui.webjs

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import com.bytedance.sdk.djx.DJXSdk
import com.zalvelin.chanshike.utils.FileUtils
import com.lahm.library.EasyProtectorLib
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.advert.TTAdManagerHolder
import com.veltazo.mzhd.advert.tobid.NewInterSigMobUtils
import com.veltazo.mzhd.advert.tobid.RewardSigMobUtils
import com.veltazo.mzhd.sdk.AlipaySDK
import com.veltazo.mzhd.sdk.DPHolder
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.sdk.SuperRewardManager
import com.veltazo.mzhd.sdk.WechatPaySDK
import com.veltazo.mzhd.ui.MainWebViewAct
import com.veltazo.mzhd.ui.MyX5WebViewAct
import com.veltazo.mzhd.ui2.DramaHistoryActivity
import com.veltazo.mzhd.ui2.viewmodel.UserViewModel
import com.veltazo.mzhd.utils.AppManager
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.BitmapConverter
import com.veltazo.mzhd.utils.BitmapUtils
import com.veltazo.mzhd.utils.DateUtils
import com.veltazo.mzhd.utils.DeviceUtils
import com.veltazo.mzhd.utils.DownloadService
import com.veltazo.mzhd.utils.GlideEngine
import com.veltazo.mzhd.utils.HeaderHelper
import com.veltazo.mzhd.utils.MsSafeUtils
import com.veltazo.mzhd.utils.NotificationUtils
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.Utils
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import com.veltazo.mzhd.utils.extension.CheckPhoneState
import com.veltazo.mzhd.utils.toast
import com.veltazo.mzhd.view.x5.X5WebView
import java.io.File
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions

/**
 * The suppressed lint checks cover device and hardware identifiers that getDeviceInfo and
 * getJxwDeviceInfo read.
 */
@SuppressLint("CheckResult","SetTextI18n", "HardwareIds")

class ZsInterface(val activity: Activity, val myWebview: X5WebView, val webViewModel: WebViewModel){
    /**
     * Bound to the main looper. Bridge methods are not called on the main thread, so activity
     * starts, toasts and WebView calls are posted here, and postCallback posts here as well.
     */
    val handler= Handler(Looper.getMainLooper())
    /**
     * True when no tracked download is running. downloadApk sets it to false once a download
     * starts. getDownloadStatus reports progress only while it is false, and sets it back to true
     * when the app is found installed or parsing fails.
     */
    var isFinish = true
    /**
     * File name of the most recent download started, built as taskId + packageName + ".apk". Only
     * one download is tracked, so starting another replaces it, and status polls for the older one
     * fall through to the file-on-disk check.
     */
    var curAppName = ""
    /**
     * Progress string returned as data.progress while a download runs. downloadApk resets it to
     * "0" when it starts a download.
     */
    var curProgress = ""
    /**
     * Set by setTaskStartTime and cleared by resetTaskStatus. notifyOnResume reads it to decide
     * whether to tell the page that the user came back.
     */
    private var isTaskStart:Boolean = false
    /**
     * Parses the JSON on the bridge thread and posts only the reply: code 1 if the package is
     * installed, 2 if it is not. If the JSON has no packageName key, no reply is sent at all. A
     * parse error replies 101 with the exception message.
     */
    @JavascriptInterface
    fun appInstalled(paramsJson: String, method: String) {
        try {
            val jso = JSONObject(paramsJson)
            if (jso.has("packageName")) {
                val packageName = jso.getString("packageName")
                val installed = Utils.checkAppInstalled(activity, packageName)
                Log.e("paramsJson*****", installed.toString())
                handler.post {
                    if (installed) {
                        postCallback(method, getCallbackBean(1, "", "应用已安装"))
                    } else {
                        postCallback(method, getCallbackBean(2, "", "应用未安装"))
                    }
                }
            }
        } catch (e: Exception) {
            // Calling postCallback from the bridge thread works because postCallback posts to the
            // main handler itself.
            postCallback(method, getCallbackBean(101, "", e.message.toString()))
        }
    }

    /**
     * Reply codes are 4 for already installed, 3 for an APK already on disk (the installer is
     * opened), 1 for a download started, 2 for an empty downloadUrl and 101 for any exception. A
     * missing taskId, packageName or downloadUrl key throws, which gives 101.
     */
    @JavascriptInterface
    fun downloadApk(paramsJson: String, method: String) {
        Log.e("downloadApk****", paramsJson)
        handler.post {
            try {
                val jso = JSONObject(paramsJson)
                val taskId = jso.getString("taskId")
                val packageName = jso.getString("packageName")
                val downloadUrl = jso.getString("downloadUrl")
                if (Utils.checkAppInstalled(activity, packageName)) {
                    postCallback(method, getCallbackBean(4, "", "已安装"))
                } else {
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        // The file is saved in the public external directory "xzlydownload". The
                        // parts are joined with no separator, so taskId "17" and package "com.a.b"
                        // give "17com.a.b.apk". getDownloadStatus rebuilds the same path, so the
                        // two must stay in step.
                        val saveDir = Environment.getExternalStoragePublicDirectory("xzlydownload").path
                        val fileSavePath: String = saveDir + File.separator + taskId + packageName + ".apk"
                        if (FileUtils.apkIsExist(fileSavePath)) {
                            Utils.installApkByGuide(activity, fileSavePath)
                            postCallback(method, getCallbackBean(3, "", "开始安装"))
                        } else {
                            // Set before the download starts so that a status poll for this taskId
                            // and package matches curAppName and sees progress starting at "0".
                            curProgress = "0"
                            curAppName = taskId + packageName + ".apk"
                            // Receives this bridge instance through DownloadProgressCallback, so
                            // that callback can reach the shared download fields.
                            DownloadService(activity, curAppName).startDownloadApk(
                                downloadUrl,
                                DownloadProgressCallback(this)
                            )
                            // Marks the download as running. Until this is set back to true,
                            // getDownloadStatus answers with progress instead of checking the
                            // disk.
                            isFinish = false
                            postCallback(method, getCallbackBean(1, "", "开启进度监听"))
                        }
                    } else {
                        isFinish = true
                        postCallback(method, getCallbackBean(2, "", "下载失败"))
                    }
                }
            } catch (e: Exception) {
                isFinish = true
                postCallback(method, getCallbackBean(101, "", e.message.toString()))
            }
        }
    }

    /**
     * Polled by the page for one task. Code 1 means installed, 2 means downloading (data holds the
     * progress), 3 means the file exists but is not installed, and 4 means not downloaded or
     * failed. The installed check comes first, so an app installed some other way reports 1 even
     * during a download. Any exception, including missing keys, replies 4 rather than 101.
     */
    @JavascriptInterface
    fun getDownloadStatus(paramsJson: String, method: String) {
        handler.post {
            try {
                val jso = JSONObject(paramsJson)
                val taskId = jso.getString("taskId")
                val packageName = jso.getString("packageName")
                if (Utils.checkAppInstalled(activity, packageName)) {
                    postCallback(method, getCallbackBean(1, "", "安装完成"))
                    isFinish = true
                } else {
                    val fileName = taskId + packageName + ".apk"
                    // Only the download named in curAppName can report live progress. Other tasks
                    // are judged only by install state and by whether their file exists.
                    if (curAppName == fileName) {
                        if (isFinish) {
                            if (Utils.checkAppInstalled(activity, packageName)) {
                                postCallback(method, getCallbackBean(1, "", "安装完成"))
                            } else {
                                val saveDir = Environment.getExternalStoragePublicDirectory("xzlydownload").path
                                val fileSavePath: String = saveDir + File.separator + taskId + packageName + ".apk"
                                if (FileUtils.apkIsExist(fileSavePath)) {
                                    postCallback(method, getCallbackBean(3, "", "下载完成未安装"))
                                } else {
                                    postCallback(method, getCallbackBean(4, "", "未下载或下载失败"))
                                }
                            }
                        } else {

                            // The progress object is turned into a string and placed in data, so
                            // the page must parse twice. For progress "35", data is
                            // {"progress":"35"}.
                            val jsonObject = JSONObject()
                            jsonObject.put("progress", curProgress)
                            val res = jsonObject.toString()
                            postCallback(method, getCallbackBean(2, res, "下载中"))
                        }
                    } else {
                        if (Utils.checkAppInstalled(activity, packageName)) {
                            postCallback(method, getCallbackBean(1, "", "安装完成"))
                        } else {
                            val saveDir = Environment.getExternalStoragePublicDirectory("xzlydownload").path
                            val fileSavePath: String = saveDir + File.separator + taskId + packageName + ".apk"
                            if (FileUtils.apkIsExist(fileSavePath)) {
                                postCallback(method, getCallbackBean(3, "", "下载完成未安装"))
                            } else {
                                postCallback(method, getCallbackBean(4, "", "未下载或下载失败"))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                isFinish = true
                postCallback(method, getCallbackBean(4, "", "未下载或下载失败"))
            }
        }
    }

    /**
     * taskId is optional. A success reply with code 1 is sent only when taskId is non-empty, so a
     * call without it opens the app but sends no reply. If the app is not installed, the reply is
     * 2.
     */
    @JavascriptInterface
    fun openApp(paramsJson: String, method: String) {
        handler.post {
            try {
                val jso = JSONObject(paramsJson)
                val taskId: String = if (jso.has("taskId")) {
                    jso.getString("taskId")
                } else {
                    ""
                }
                val packageName = jso.getString("packageName")
                if (Utils.checkAppInstalled(activity, packageName)) {
                    if (!TextUtils.isEmpty(taskId)) {
                        postCallback(method, getCallbackBean(1, "", "打开App"))
                        Utils.openApp(activity, packageName)
                    } else {
                        Utils.openApp(activity, packageName)
                    }
                } else {
                    postCallback(method, getCallbackBean(2, "", "应用未安装"))
                }
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(101, "", e.message.toString()))
            }
        }
    }

    /**
     * show_title defaults to true and title to "". These values and the url are passed to
     * MyX5WebViewAct as the extras wb_url, show_title and wb_title. A successful launch sends no
     * reply. A missing url replies 2.
     */
    @JavascriptInterface
    fun openWebview(paramsJson: String, method: String) {
        handler.post {
            try {
                val jso = JSONObject(paramsJson)
                val showTitle: Boolean
                var title = ""
                showTitle = if (jso.has("show_title")) {
                    jso.getBoolean("show_title")
                } else {
                    true
                }
                if (jso.has("title")) {
                    title = jso.getString("title")
                }
                if (jso.has("url")) {
                    val intent = Intent()
                    intent.setClass(activity, MyX5WebViewAct::class.java)
                    intent.putExtra("wb_url", jso.getString("url"))
                    intent.putExtra("show_title", showTitle)
                    intent.putExtra("wb_title", title)
                    activity.startActivity(intent)
                } else {
                    postCallback(method, getCallbackBean(2, "", "url不能为空"))
                }
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(101, "", e.message.toString()))
            }
        }
    }

    /**
     * Opens the url with an ACTION_VIEW intent. A missing url or no activity able to handle it
     * throws, which replies 101. Success sends no reply.
     */
    @JavascriptInterface
    fun openBrower(paramsJson: String, method: String) {
        handler.post {
            try {
                val jso = JSONObject(paramsJson)
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse(jso.getString("url"))
                activity.startActivity(intent)
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(101, "", e.message.toString()))
            }
        }
    }

    /**
     * Copies copyText and shows a toast only when show is true. A missing copyText key or any
     * other failure replies 2 instead of 101.
     */
    @JavascriptInterface
    fun copyText(paramsJson: String, method: String) {
        handler.post {
            try {
                val jso = JSONObject(paramsJson)
                val copyText = jso.getString("copyText")
                Utils.copy(activity, copyText)
                if (jso.has("show")) {
                    if (jso.getBoolean("show")) {
                        toast(activity, "复制成功!")
                    }
                }
                postCallback(method, getCallbackBean(1, "", "复制成功"))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", "复制失败"))
            }
        }
    }

    /**
     * paramsJson is ignored. The clipboard is read one second after the call, and the text goes
     * back inside data as {"text": ...}.
     */
    @JavascriptInterface
    fun getClipboardText(paramsJson: String, method: String) {
        handler.postDelayed({
            try {
                val jsonObject = JSONObject()
                jsonObject.put("text", Utils.getCopyText(activity))
                val res = jsonObject.toString()
                postCallback(method, getCallbackBean(1, res, "获取成功"))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", "获取失败"))
            }
        }, 1000)
    }

    /**
     * Steps the bridged WebView back one page. There is no reply, and both parameters are ignored.
     */
    @JavascriptInterface
    fun back(paramsJson: String, method: String) {
        handler.post {
            myWebview.goBack()
        }
    }

    /**
     * Closes the host activity without a reply.
     */
    @JavascriptInterface
    fun finish(paramsJson: String, method: String) {
        handler.post {
            activity.finish()
        }
    }

    /**
     * data is the string "true" or "false". An exception sends no reply.
     */
    @JavascriptInterface
    fun isRoot(paramsJson: String, method: String) {
        handler.post {
            try {
                postCallback(method, getCallbackBean(1, EasyProtectorLib.checkIsRoot().toString(), "判断是否为root"))
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * data is the string "true" or "false" from the emulator check. There is no try block here,
     * unlike isRoot.
     */
    @JavascriptInterface
    fun isEmulator(paramsJson: String, method: String) {
        handler.post {
            postCallback(method, getCallbackBean(1, EasyProtectorLib.checkIsRunningInEmulator(activity, null).toString(), "判断是否为模拟器"))
        }
    }

    /**
     * Every reply goes through here. data is always stored as a string, so structured results are
     * JSON strings nested inside. For example, (1, "", "ok") gives
     * {"code":1,"data":"","msg":"ok"}. A message containing "Unable to resolve host" is replaced
     * with a fixed network-error text, which hides raw DNS failures from the page.
     */
    fun getCallbackBean(code: Int, data: String, msg: String): String {
        val jsonObject = JSONObject()
        jsonObject.put("code", code)
        jsonObject.put("data", data)
        if (msg.contains("Unable to resolve host")) {
            jsonObject.put("msg", "网络连接异常！")
        } else {
            jsonObject.put("msg", msg)
        }
        return jsonObject.toString()
    }

    @SuppressLint("HardwareIds")
    @JavascriptInterface
    fun getDeviceInfo(paramsJson: String, method: String) {
        handler.post {
            val jsonObject = JSONObject()
            jsonObject.put("release", Build.VERSION.RELEASE)
            jsonObject.put("model", Build.MODEL)
            jsonObject.put("device", Build.DEVICE)
            jsonObject.put("brand", Build.BRAND)
            jsonObject.put("board", Build.BOARD)
            jsonObject.put("manufacturer", Build.MANUFACTURER)
            jsonObject.put("app_ver", HeaderHelper.getVersionName(activity))
            jsonObject.put("channel", MyApp.instance!!.umChannelName)
            jsonObject.put("package", HeaderHelper.getPackageName(activity))
            val res = jsonObject.toString()
            postCallback(method, getCallbackBean(1, res, "获取成功"))
        }
    }

    @JavascriptInterface
    fun toast(hint: String) {
        handler.post {
            try {
                if (!TextUtils.isEmpty(hint)) {
                    toast(activity, hint)
                }
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * data holds {"height": ...} with the value returned by Utils.getStatusBarHeight.
     */
    @JavascriptInterface
    fun getStatusBarHeight(paramsJson: String, method: String) {
        handler.post {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("height", Utils.getStatusBarHeight(activity))
                val res = jsonObject.toString()
                postCallback(method, getCallbackBean(1, res, "获取成功"))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", "获取失败"))
            }
        }
    }

    /**
     * isdark defaults to false when absent. No reply is sent, even on failure.
     */
    @JavascriptInterface
    fun setStatusBarColor(paramsJson: String, method: String) {
        handler.post {
            try {
                val jsonObject = JSONObject(paramsJson)
                var isDark = false
                if(jsonObject.has("isdark")){
                    isDark = jsonObject.getBoolean("isdark")
                }
                webViewModel.setStatusBar(isDark)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Replies 1 after AppUtils.logout returns, or 2 with the exception message.
     */
    @JavascriptInterface
    fun logout(paramsJson: String, method: String) {
        handler.post {
            try {
                AppUtils.logout()
                postCallback(method, getCallbackBean(1, "", "退出完成"))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", e.message.toString()))
            }
        }
    }

    /**
     * data holds {"deviceId": ...}, filled from HeaderHelper.getAuth.
     */
    @JavascriptInterface
    fun getDeviceId(paramsJson: String, method: String) {
        handler.post {
            val jsonObject = JSONObject()
            jsonObject.put("deviceId", HeaderHelper.getAuth(activity))
            val res = jsonObject.toString()
            postCallback(method, getCallbackBean(1, res, "获取成功"))
        }
    }

    /**
     * Every key is optional. The defaults are userId "", type 0, code_id "REWARD_CODE_ID" and
     * popHint "". No reply is sent here on success. The ad result goes to the page through
     * RewardAdCallback, which is given this bridge and the callback name.
     */
    @JavascriptInterface
    fun showRewardAd(paramsJson: String, method: String) {
        handler.post {
            try {
                val jsonObject = JSONObject(paramsJson)
                var uid = ""
                if (jsonObject.has("userId")) {
                    uid = jsonObject.getString("userId")
                }
                var type = 0  //奖励类型
                if (jsonObject.has("type")) {
                    type = jsonObject.getInt("type")
                }
                var codeId = "REWARD_CODE_ID"    //广告ID
                if (jsonObject.has("code_id")) {
                    codeId = jsonObject.getString("code_id")
                }
                var popHint = ""  //显示弹框内容
                if (jsonObject.has("popHint")) {
                    popHint = jsonObject.optString("popHint")
                }
                RewardSigMobUtils.instance!!.showAdvert(activity,uid,codeId,type,popHint,myWebview,method,RewardAdCallback(this,method))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(101, "", e.message.toString()))
            }
        }
    }


    /**
     * Not exposed to JavaScript. It captures the decor view of MyApp.curActivity, which may differ
     * from activity, and saves that bitmap to the gallery. It then sends the bitmap as a Base64
     * string with code 101. Any failure, including a null current activity or bitmap, is swallowed
     * with no reply.
     */
    fun getImageBase64(method: String) {
        try {
            runBlocking {
                val currentActivity = MyApp.curActivity!!
                val contentView = currentActivity.window.decorView
                val bitmap = BitmapUtils.getViewBitmap(contentView)
                BitmapUtils.saveBitmapGallery(activity,bitmap!!)
                val base64Str = BitmapConverter.convertBitmap2String(bitmap)
                postCallback(
                    method, getCallbackBean(101, base64Str, "点击了广告上传base64位截屏")
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Checks for the com.tencent.mm package first and replies 101 if it is missing. Otherwise the
     * platform user-info request reports through WechatAuthListener.
     */
    @JavascriptInterface
    fun wechatAuth(paramsJson: String, method: String) {
        handler.post {
            try {
                val checkWX = Utils.checkAppInstalled(activity, "com.tencent.mm")
                if (!checkWX) {
                    postCallback(
                        method,
                        getCallbackBean(101, "", "确认微信是否安装!")
                    )
                    return@post
                }

                UMShareAPI.get(activity).getPlatformInfo(
                    activity,
                    SHARE_MEDIA.WEIXIN,
                    WechatAuthListener(this, method)
                )
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(101, "", "确认微信是否安装!"))
            }
        }
    }

    /**
     * platform is read as a string and converted to Int: 1 is WeChat, 2 is WeChat Moments, 3 is QQ
     * and 4 is Qzone. Any other number keeps the WEIXIN default, and a non-numeric value throws
     * and replies 101.
     */
    @JavascriptInterface
    fun sharePlatform(paramsJson: String, method: String) {
        handler.post {
            try {
                val jsonObject = JSONObject(paramsJson)
                var umengPlatform = SHARE_MEDIA.WEIXIN
                when (jsonObject.getString("platform").toInt()) {
                    1 -> umengPlatform = SHARE_MEDIA.WEIXIN
                    2 -> umengPlatform = SHARE_MEDIA.WEIXIN_CIRCLE
                    3 -> umengPlatform = SHARE_MEDIA.QQ
                    4 -> umengPlatform = SHARE_MEDIA.QZONE //QQZONE
                    else -> {
                    }
                }
                var umWeb: UMWeb? = null
                var umImage: UMImage? = null
                // A web share needs a non-empty shareUrl plus the shareTitle and shareContent
                // keys. Otherwise a shareImg alone gives an image share. With neither, the share
                // runs with no media attached.
                if (jsonObject.has("shareUrl") && !TextUtils.isEmpty(jsonObject.getString("shareUrl")) && jsonObject.has("shareTitle") && jsonObject.has(
                        "shareContent"
                    )
                ) {
                    umWeb = UMWeb(jsonObject.getString("shareUrl"))
                    umWeb.title = jsonObject.getString("shareTitle")
                    if (jsonObject.has("shareImg")) umWeb.setThumb(UMImage(activity, jsonObject.getString("shareImg")))
                    umWeb.description = jsonObject.getString("shareContent")
                } else if (jsonObject.has("shareImg")) {
                    umImage = UMImage(activity, jsonObject.getString("shareImg"))
                }
                val shareAction = ShareAction(activity).setPlatform(umengPlatform)
                if (umWeb != null) {
                    shareAction.withMedia(umWeb)
                }

                if (umImage != null) {
                    shareAction.withMedia(umImage)
                }
                // The share result reaches the page through SharePlatformListener, which is given
                // this bridge and the callback name.
                shareAction.setCallback(SharePlatformListener(this, method)).share()
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(101, "", e.message.toString()))
            }
        }
    }

    /**
     * Unlike most methods, this runs on the bridge thread without posting. requestType defaults to
     * "get" and the others to "". All four values and the callback name go to
     * webViewModel.requestByH5. A parse failure replies 101.
     */
    @JavascriptInterface
    fun httpRequest(paramsJson: String, method: String) {
        try {
            Log.e("**h5paramsJson***", paramsJson)
            val jsonObject = JSONObject(paramsJson)
            var requestType = "get"
            if (jsonObject.has("requestType")) {
                requestType= jsonObject.getString("requestType")
            }
            var url = ""
            if (jsonObject.has("url")) {
                url = jsonObject.getString("url")
            }
            var params = ""
            if (jsonObject.has("params")) {
                params = jsonObject.getString("params")
            }
            var headerJson = ""
            if (jsonObject.has("headerJson")) {
                headerJson = jsonObject.getString("headerJson")
            }
            webViewModel.requestByH5(requestType,url,params,headerJson,method)
        } catch (e: Exception) {
            postCallback(
                method,
                getCallbackBean(101, "", "参数错误")
            )
        }
    }

    /**
     * On API 28 (P) and below, the object carries device_code from IMEI slot 0. Above that, it
     * carries oaid instead. Both cases add the integer sdkversion.
     */
    @JavascriptInterface
    fun getJxwDeviceInfo(paramsJson: String, method: String) {
        handler.post {
            val jsonObject = JSONObject()

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                jsonObject.put("device_code",  DeviceUtils.getIMEI(activity, 0))
            }else{
                jsonObject.put("oaid", AppUtils.getOaid())
            }
            jsonObject.put("sdkversion", Build.VERSION.SDK_INT)
            val res = jsonObject.toString()
            postCallback(method, getCallbackBean(1, res, "获取设备信息和版本"))
        }
    }

    /**
     * The channel name is placed in data as a plain string, not wrapped in JSON.
     */
    @JavascriptInterface
    fun getUmChannel(paramsJson: String, method: String) {
        handler.post {
            try {
                postCallback(method, getCallbackBean(1, MyApp.instance!!.umChannelName, "获取渠道名"))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", e.message.toString()))
            }
        }
    }

    /**
     * slotId defaults to "NATIVE_SLOT_ID". A bottom value is stored in MyApp.bannerBottom before
     * the ad is requested. A successful request sends no reply.
     */
    @JavascriptInterface
    fun showNativeAd(paramsJson: String, method: String) {
        handler.post {
            try {
                var slotId = "NATIVE_SLOT_ID"
                val jsonObject = JSONObject(paramsJson)
                if (jsonObject.has("slotId")) {
                    slotId = jsonObject.getString("slotId")
                }
                if (jsonObject.has("bottom")) {
                    MyApp.bannerBottom = jsonObject.getInt("bottom")
                }
                webViewModel.showNativeAd(slotId)
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", e.message.toString()))
            }
        }
    }

    /**
     * Hides the ad by passing an empty slot id to the same showNativeAd call.
     */
    @JavascriptInterface
    fun hideNativeAd(paramsJson: String, method: String) {
        handler.post {
            try {
                webViewModel.showNativeAd("")
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", e.message.toString()))
            }
        }
    }

    /**
     * The IP lookup runs on the calling bridge thread before anything is posted, and only the
     * reply is posted. An empty result replies 2.
     */
    @JavascriptInterface
    fun getOutNetIp(paramsJson: String, method: String) {
        val outNetIP = DeviceUtils.getOutNetIP(activity)
        handler.post {
            try {
                if (!TextUtils.isEmpty(outNetIP)) {
                    postCallback(method, getCallbackBean(1, outNetIP.toString(), "获取ip成功"))
                } else {
                    postCallback(method, getCallbackBean(2, "", "未获取到ip"))
                }
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", "获取ip出错"))
            }
        }
    }

    /**
     * Needs orderInfo. The WebView and callback name are passed to AlipaySDK.pay, so the payment
     * result is reported from there, not from this method.
     */
    @JavascriptInterface
    fun aliPay(paramsJson: String, method: String) {
        handler.post {
            try {
                val jsonObject = JSONObject(paramsJson)
                if (jsonObject.has("orderInfo")) {
                    val orderInfo = jsonObject.getString("orderInfo")
                    AlipaySDK.pay(activity,myWebview,orderInfo,method)
                } else {
                    postCallback(method, getCallbackBean(2, "", "未获取到订单信息"))
                }
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(101, "", e.message.toString()))
            }
    }
}


/**
 * Same pattern as aliPay, but uses authInfo and AlipaySDK.aliPayAuth.
 */
@JavascriptInterface
fun aliPayAuth(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("authInfo")) {
                val authInfo = jsonObject.getString("authInfo")

                AlipaySDK.aliPayAuth(activity,myWebview,authInfo,method)

            } else {
                postCallback(method, getCallbackBean(2, "", "未获取到授权信息"))
            }
        } catch (e: Exception) {
            postCallback(method, getCallbackBean(101, "", e.message.toString()))
        }
    }
}

/**
 * All five keys (partnerId, prepayId, nonceStr, timeStamp and sign) must be present. The whole
 * JSON object goes to WechatPaySDK.pay. If any key is missing, the reply is -1.
 */
@JavascriptInterface
fun wechatPay(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("partnerId") && jsonObject.has("prepayId") && jsonObject.has("nonceStr") && jsonObject.has("timeStamp") && jsonObject.has("sign")) {
                //微信支付
                WechatPaySDK.pay(jsonObject,method)
            } else {
                postCallback(method, getCallbackBean(-1, "", "参数错误"))
            }
        } catch (e: Exception) {
            postCallback(method, getCallbackBean(101, "", e.message.toString()))
        }
    }
}

/**
 * times is optional and picks the overload. When the host activity is not a MainWebViewAct, the
 * cast throws and the reply is 101.
 */
@JavascriptInterface
fun gotoFeedsAd(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if(jsonObject.has("times")){
                (activity as MainWebViewAct).startFeedsAdActivity(method,jsonObject.getInt("times"))
            }else{
                (activity as MainWebViewAct).startFeedsAdActivity(method)
            }
        } catch (e: Exception) {
            postCallback(method, getCallbackBean(101, "", e.message.toString()))
        }

    }
}

/**
 * Does not request permissions. It only checks that both storage permissions are already granted.
 * Code 1 is sent right after the save starts, so the message says saving is not guaranteed.
 */
@JavascriptInterface
fun saveImageUrl(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)

            if (jsonObject.has("url")) {
                if(EasyPermissions.hasPermissions(activity,permissions[0],permissions[1])){
                    val url = jsonObject.optString("url")
                    BitmapUtils.saveImageUrl(activity,url)
                    postCallback(method, getCallbackBean(1, "", "操作成功，但不一定保存成功"))

                }else{
                    postCallback(method, getCallbackBean(2, "", "权限未获取"))
                }
            } else {
                postCallback(method, getCallbackBean(2, "", "获取参数错误"))
            }
        } catch (e: Exception) {
            postCallback(method, getCallbackBean(2, "", "保存出错啦"))
        }
    }
}

/**
 * Loads the interstitial on AppManager's current activity rather than on activity. The result goes
 * to the page through InterAdListener.
 */
@JavascriptInterface
fun showIntersAd(paramsJson: String, method: String) {
    handler.post {
        NewInterSigMobUtils.instance!!.loadExpressAd(AppManager.appManager!!.currentActivity()!!,InterAdListener(this,method))
    }
}

/**
 * title and content must both be present. Otherwise the reply is -1.
 */
@JavascriptInterface
fun showNotify(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("title") && jsonObject.has("content")) {
                NotificationUtils.instance!!.createNotificationForNormal(
                    activity,
                    jsonObject.optString("title"),
                    jsonObject.optString("content")
                )
                postCallback(method, getCallbackBean(1, "", "发送成功"))
            } else {
                postCallback(method, getCallbackBean(-1, "", "参数缺失"))
            }
        } catch (e: Exception) {
            postCallback(method, getCallbackBean(-1, "", "发生错误"))
        }
    }
}

/**
 * No reply is sent. A failed cast to MainWebViewAct, or any other error, is silently ignored.
 * hideDrama below works the same way.
 */
@JavascriptInterface
fun showDrama(paramsJson: String, method: String) {
    handler.post {
        try {
            (activity as MainWebViewAct).showDrama()
        } catch (e: Exception) {

        }
    }
}

@JavascriptInterface
fun hideDrama(paramsJson: String, method: String) {
    handler.post {
        try {
            (activity as MainWebViewAct).hideDrama()
        } catch (e: Exception) {

        }
    }
}

/**
 * Writes the process-wide fields FREE_EPISODE and LOCK_SET in DramaLocalManager from free_set and
 * lock_set. Each is optional, and no reply is sent.
 */
@JavascriptInterface
fun setDramaConfig(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("free_set")) {
                DramaLocalManager.FREE_EPISODE = jsonObject.getInt("free_set")
            }
            if (jsonObject.has("lock_set")) {
                DramaLocalManager.LOCK_SET = jsonObject.getInt("lock_set")
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * If the drama SDK has not started, the method replies -1 and then starts DPHolder initialisation,
 * so a later call may succeed. drama_id is read as a string and converted to Long. target_index
 * defaults to 0 and is wrapped in an AtomicReference for DramaDetailCallback.
 */
@JavascriptInterface
fun gotoDramaDetail(paramsJson: String, method: String) {
    handler.post {
        try {
            if(DJXSdk.isStartSuccess()){
                var index:Int = 0
                val jsonObject = JSONObject(paramsJson)
                if (jsonObject.has("drama_id")) {
                    if(jsonObject.has("target_index")){
                        index = jsonObject.getInt("target_index")
                    }
                    DJXSdk.service().requestDrama(
                        listOf(jsonObject.getString("drama_id").toLong()),
                        DramaDetailCallback(this,method,java.util.concurrent.atomic.AtomicReference(index))
                    )
                }else{
                    postCallback(method, getCallbackBean(-1, "", "获取不到短剧ID"))
                }
            }else{
                postCallback(method, getCallbackBean(-1, "", "短剧未初始化，请重试"))
                DPHolder.instance!!.init(activity)
            }
        } catch (e: Exception) {
            postCallback(method, getCallbackBean(-1, "", "发生错误"))
        }
    }
}

/**
 * Replies "success" only when the MainWebViewAct call returns. On failure, nothing is sent. The
 * other show and hide icon methods follow the same pattern.
 */
@JavascriptInterface
fun showTaskIcon(paramsJson: String, method: String) {
    handler.post {
        try {
            (activity as MainWebViewAct).showTaskIcon()
            postCallback(method, getCallbackBean(1, "", "success"))
        } catch (e: Exception) {

        }
    }
}

@JavascriptInterface
fun hideTaskIcon(paramsJson: String, method: String) {
    handler.post {
        try {
            (activity as MainWebViewAct).hideTaskIcon()
            postCallback(method, getCallbackBean(1, "", "success"))
        } catch (e: Exception) {

        }
    }
}

@JavascriptInterface
fun showNewUserIcon(paramsJson: String, method: String) {
    handler.post {
        try {
            (activity as MainWebViewAct).showNewUser()
            postCallback(method, getCallbackBean(1, "", "success"))
        } catch (e: Exception) {

        }
    }
}
@JavascriptInterface
fun hideNewUserIcon(paramsJson: String, method: String) {
    handler.post {
        try {

            (activity as MainWebViewAct).hideNewUser()
            postCallback(method, getCallbackBean(1, "", "success"))

        } catch (e: Exception) {

        }
    }
}

/**
 * Requires both amount and userId, though only amount is passed on. The reply is sent right after
 * the popup is requested.
 */
@JavascriptInterface
fun showNewUserPop(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("amount") && jsonObject.has("userId")) {
                (activity as MainWebViewAct).showNewUserPop(jsonObject.getString("amount"),method)
                postCallback(method, getCallbackBean(1, "", "success"))
            } else {
                postCallback(method, getCallbackBean(-1, "", "缺少必要参数"))
            }
        } catch (e: Exception) {

        }
    }
}
/**
 * Passes both amount and userId to showUserRewardPop along with the callback name.
 */
@JavascriptInterface
fun showNewUserRewardPop(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("amount") && jsonObject.has("userId")) {
                (activity as MainWebViewAct).showUserRewardPop(jsonObject.getString("amount"),jsonObject.getString("userId"),method)
                postCallback(method, getCallbackBean(1, "", "点击新人弹窗领取按钮"))
            } else {
                postCallback(method, getCallbackBean(-1, "", "缺少必要参数"))
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * status must be an integer. count is optional and becomes "" when absent.
 */
@JavascriptInterface
fun setLikeStatus(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("status")) {
                (activity as MainWebViewAct).setLikeStatus(jsonObject.getInt("status"),jsonObject.optString("count"))
                postCallback(method, getCallbackBean(1, "", "success"))
            } else {
                postCallback(method, getCallbackBean(-1, "", "缺少必要参数"))
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * Same contract as setLikeStatus, but for the collect state.
 */
@JavascriptInterface
fun setCollectStatus(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("status")) {
                (activity as MainWebViewAct).setCollectStatus(jsonObject.getInt("status"),jsonObject.optString("count"))
                postCallback(method, getCallbackBean(1, "", "success"))
            } else {
                postCallback(method, getCallbackBean(-1, "", "缺少必要参数"))
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * Stores true only when isVip equals 1. Event 2003 is posted before the reply. Event 999 then
 * carries a text built from the stored value read back. If isVip is missing, nothing is sent.
 */
@JavascriptInterface
fun setVipStatus(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("isVip")) {
                SpUtil.put("sp.is.vip",jsonObject.getInt("isVip") == 1)
                EventBus.getDefault().post(MessageEvent(2003, "设置vip状态"))
                postCallback(method, getCallbackBean(1, "", "vip设置成功"))
                EventBus.getDefault().post(MessageEvent(999, "设置VIP：" + SpUtil.getBoolean("sp.is.vip")))
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * Posts an empty runnable, so the call changes nothing and sends no reply.
 */
@JavascriptInterface
fun setToken(paramsJson: String, method: String) {
    handler.post {
    }
}

/**
 * The token from AppUtils.getToken goes back as the data string.
 */
@JavascriptInterface
fun getToken(paramsJson: String, method: String) {
    handler.post {
        postCallback(method, getCallbackBean(1, AppUtils.getToken() , "返回token"))
    }
}

@JavascriptInterface
fun showFeedAd(paramsJson: String, method: String) {
    handler.post {
        try {
            (activity as MainWebViewAct).showFeedsAd()
            postCallback(method, getCallbackBean(1, "", "show"))
        } catch (e: Exception) {

        }
    }
}

@JavascriptInterface
fun hideFeedAd(paramsJson: String, method: String) {
    handler.post {
        try {
            (activity as MainWebViewAct).hideFeedsAd()
            postCallback(method, getCallbackBean(1, "", "hide"))
        } catch (e: Exception) {

        }
    }
}

/**
 * The key is today's date string from DateUtils followed by "sp.drama.watch.time", so the total is
 * per day. The stored milliseconds are divided by 1000, so 90500 gives "90". A null value gives
 * the text "null".
 */
@JavascriptInterface
fun getDramaWatchTime(paramsJson: String, method: String) {
    handler.post {
        try {
            val time = SpUtil.getLong(DateUtils.transTimeLongToString(System.currentTimeMillis())+"sp.drama.watch.time")
            postCallback(method, getCallbackBean(1, time?.div(1000).toString(), "获取当日时长"))
        } catch (e: Exception) {

        }
    }
}

/**
 * Hides the floating view on the main screen, then replies.
 */
@JavascriptInterface
fun hideHomeFloat(paramsJson: String, method: String) {
    handler.post {
        try {
            (activity as MainWebViewAct).hideFloat()
            postCallback(method, getCallbackBean(1, "", "隐藏悬浮窗"))
        } catch (e: Exception) {

        }
    }
}

/**
 * Stores uid under "sp.reward.uuid". It then posts event 999 with the stored value read back. A
 * missing uid sends no reply.
 */
@JavascriptInterface
fun setRewardAdUid(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("uid")) {
                val uid = jsonObject.optString("uid")
                SpUtil.put("sp.reward.uuid",uid)
                postCallback(method, getCallbackBean(1, "", "设置成功"))
                EventBus.getDefault().post(MessageEvent(999, "设置广告UID：" + SpUtil.getString("sp.reward.uuid")))
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * The raw paramsJson string is passed unparsed to MainWebViewAct.
 */
@JavascriptInterface
fun setFollowDramaList(paramsJson: String, method: String) {
    handler.post {
        try {
            (activity as MainWebViewAct).setFollowDramaList(paramsJson)
            postCallback(method, getCallbackBean(1, "", "获取成功"))
        } catch (e: Exception) {

        }
    }
}

@JavascriptInterface
fun gotoFollowList(paramsJson: String, method: String) {
    handler.post {
        try {
            (activity as MainWebViewAct).gotoFollowList()
            postCallback(method, getCallbackBean(1, "", "跳转成功"))
        } catch (e: Exception) {

        }
    }
}

/**
 * Opens the image gallery with a limit of one image. The chosen result reaches the page through
 * ChoosePicCallback.
 */
@JavascriptInterface
fun choosePic(paramsJson: String, method: String) {
    handler.post {
        try {
            PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(1)
                .forResult(ChoosePicCallback(this,method))
        } catch (e: Exception) {

        }
    }
}

/**
 * Runs the checks in a fixed order and replies only for the first one that fails: 301 emulator,
 * 302 root, 303 Xposed, 304 accessibility service (a non-empty string means enabled), 305 USB
 * debugging and 306 Wi-Fi proxy. A rooted device that also has USB debugging reports only 302. If
 * every check passes, the reply is 1.
 */
@JavascriptInterface
fun checkDeviceState(paramsJson: String, method: String) {
    handler.post {
        try {
            if(EasyProtectorLib.checkIsRunningInEmulator(activity,null)){
                postCallback(method, getCallbackBean(301, "", "请不要使用模拟器"))
                return@post
            }
            if(EasyProtectorLib.checkIsRoot()){
                postCallback(method, getCallbackBean(302, "", "暂不支持Root手机"))
                return@post
            }
            if (CheckPhoneState.checkXposedExists()) {
                postCallback(method, getCallbackBean(303, "", "你使用的是Xposed设备，请关闭"))
                return@post
            }
            if (!TextUtils.isEmpty(CheckPhoneState.isAccessibilityEnabled(activity))) {
                postCallback(method, getCallbackBean(304, "", "请关闭所有无障碍辅助功能"))
                return@post
            }
            //usb状态
            if (CheckPhoneState.usbStatus(activity)) {
                postCallback(method, getCallbackBean(305, "", "请关闭USB调试"))
                return@post
            }
            if (AppUtils.isWifiProxy(activity)) {
                postCallback(method, getCallbackBean(306, "", "请关闭异常网络"))
                return@post
            }
            postCallback(method, getCallbackBean(1, "", "设备本地检测正常"))
        } catch (e: Exception) {

        }
    }
}

/**
 * Does nothing and sends no reply while TTAdManagerHolder.get() is null. Otherwise it records that
 * the first permission request has happened, then replies at once without waiting for the user's
 * choice.
 */
@JavascriptInterface
fun requestPermission(paramsJson: String, method: String) {
    handler.post {
            if (TTAdManagerHolder.get() != null) {
                TTAdManagerHolder.get().requestPermissionIfNecessary(activity)
                SpUtil.put("sp.app_first_permission",false)
                postCallback(method, getCallbackBean(1, "", "调用权限申请"))
            }
    }
}

/**
 * Requires report_type. A null token makes the !! assertion throw, and that exception is
 * swallowed, so no reply is sent.
 */
@JavascriptInterface
fun getMsToken(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)

            if(jsonObject.has("report_type")){
                postCallback(method, getCallbackBean(1, MsSafeUtils.instance!!.getMsToken(jsonObject.optString("report_type"))!!, "获取连山Token"))
            }else{
                postCallback(method, getCallbackBean(-1, "", "缺少必要参数"))
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * The reply is sent right after AppUtils.isLogin(activity, true) returns. It carries whatever
 * token is stored at that moment.
 */
@JavascriptInterface
fun gotoLogin(paramsJson: String, method: String) {
    handler.post {
        try {
            AppUtils.isLogin(activity,true)
            postCallback(method, getCallbackBean(1, AppUtils.getToken() , "跳转登录"))
        } catch (e: Exception) {

        }
    }
}

/**
 * Posts event 301. Receivers of this event, not this class, hide the tab. No reply is sent.
 */
@JavascriptInterface
fun hideMainTab(paramsJson: String, method: String) {
    handler.post {
        try {
            EventBus.getDefault().post(MessageEvent(301, "隐藏首页Tab"))
        } catch (e: Exception) {

        }
    }
}

/**
 * Posts event 302 with no reply.
 */
@JavascriptInterface
fun showMainTab(paramsJson: String, method: String) {
    handler.post {
        try {
            EventBus.getDefault().post(MessageEvent(302, "显示首页Tab"))
        } catch (e: Exception) {

        }
    }
}

/**
 * Posts event 303 with the integer index as text. A missing index does nothing.
 */
@JavascriptInterface
fun jumpTabIndex(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("index")) {
                EventBus.getDefault().post(MessageEvent(303, jsonObject.getInt("index").toString()))
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * Same as jumpTabIndex, but posts event 305.
 */
@JavascriptInterface
fun jumpHomeIndexTab(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("index")) {
                EventBus.getDefault().post(MessageEvent(305, jsonObject.getInt("index").toString()))
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * Builds a new UserViewModel on every call and asks it to refresh user info. No reply is sent.
 */
@JavascriptInterface
fun refreshUserInfo(paramsJson: String, method: String) {
    handler.post {
        try {
            (UserViewModel()).getUserInfo(true)
        } catch (e: Exception) {

        }
    }
}

/**
 * All keys are optional. The defaults are userId "", code_id "REWARD_CODE_ID", need_permission 1
 * and time 30. The WebView and callback name go to SuperRewardManager, which reports the result.
 */
@JavascriptInterface
fun startSuperRewardAd(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            var uid = ""
            if (jsonObject.has("userId")) {
                uid = jsonObject.getString("userId")
            }
            var codeId = "REWARD_CODE_ID"    //广告ID
            if (jsonObject.has("code_id")) {
                codeId = jsonObject.getString("code_id")
            }
            var needPermission = 1
            if (jsonObject.has("need_permission")) {
                needPermission = jsonObject.getInt("need_permission")
            }
            var time = 30
            if (jsonObject.has("time")) {
                time = jsonObject.getInt("time")
            }
            SuperRewardManager.instance!!.startSuperRewardAd(activity,myWebview,method,uid,codeId,needPermission,time)
        } catch (e: Exception) {

        }
    }
}

/**
 * Resets SuperRewardManager with no reply.
 */
@JavascriptInterface
fun resetSuperReward(paramsJson: String, method: String) {
    handler.post {
        try {
            SuperRewardManager.instance!!.reSetStatus()

        } catch (e: Exception) {

        }
    }
}

/**
 * Opens the usage-access settings and replies right away, before the user acts.
 */
@JavascriptInterface
fun getPackagePermission(paramsJson: String, method: String) {
    handler.post {
        try {
            AppUtils.openUsageSetting(activity)
            postCallback(method, getCallbackBean(1, "", "跳转权限设置"))
        } catch (e: Exception) {

        }
    }
}

/**
 * Event 304 carries "1" to show the mask. hideTabMask below sends "2" on the same event.
 */
@JavascriptInterface
fun showTabMask(paramsJson: String, method: String) {
    handler.post {
        try {
            EventBus.getDefault().post(MessageEvent(304, "1"))
        } catch (e: Exception) {

        }
    }
}

@JavascriptInterface
fun hideTabMask(paramsJson: String, method: String) {
    handler.post {
        try {
            EventBus.getDefault().post(MessageEvent(304, "2"))
        } catch (e: Exception) {

        }
    }
}

/**
 * Opens DramaHistoryActivity with no reply.
 */
@JavascriptInterface
fun gotoHistory(paramsJson: String, method: String) {
    handler.post {
        try {
            activity.startActivity(Intent(activity, DramaHistoryActivity::class.java))
        } catch (e: Exception) {

        }
    }
}

/**
 * Replies 1 when usage access is granted, otherwise 101.
 */
@JavascriptInterface
fun hasPackagePermission(paramsJson: String, method: String) {
    handler.post {
        try {
            if(AppUtils.isGrantedUsagePermission(activity)){
                postCallback(method, getCallbackBean(1, "", "权限已获取"))
            }else{
                postCallback(method, getCallbackBean(101, "","未获取读取安装列表权限"))
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * Needs task_id and pkg_name. It stores the package's current usage time as a baseline under
 * "sp.task_start_time" + task_id. It also sets isTaskStart so that notifyOnResume starts telling
 * the page about returns.
 */
@JavascriptInterface
fun setTaskStartTime(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("task_id")&&jsonObject.has("pkg_name")) {
                isTaskStart = true
                SpUtil.put("sp.task_start_time"+jsonObject.getString("task_id"), AppUtils.getTimePkgUsed(activity,jsonObject.getString("pkg_name")))
                postCallback(method, getCallbackBean(1, "", "记录任务开始时间"))
            } else {
                postCallback(method, getCallbackBean(-1, "", "请传入对应task_id或包名"))
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * Returns the current usage time of pkg_name minus the baseline stored by setTaskStartTime, in the
 * same units. A baseline of 120000 and a current value of 300000 give "180000". A negative current
 * value replies -2. If SpUtil.getLong yields null, the !! throws and no reply is sent.
 */
@JavascriptInterface
fun getTaskUsedTime(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("task_id")) {
                if (jsonObject.has("pkg_name")) {
                    val totalTime = AppUtils.getTimePkgUsed(activity,jsonObject.getString("pkg_name"))
                    if(totalTime>=0){
                        val needTime = SpUtil.getLong("sp.task_start_time"+jsonObject.getString("task_id"))!!
                        postCallback(method, getCallbackBean(1, (totalTime-needTime).toString(), "试玩时间"))
                    }else{
                        postCallback(method, getCallbackBean(-2, "", "使用时间获取异常"))
                    }
                } else {
                    postCallback(method, getCallbackBean(-1, "", "请传入对应包名"))
                }
            } else {
                postCallback(method, getCallbackBean(-1, "", "请传入对应task_id"))
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * Clears isTaskStart, so notifyOnResume stops calling pageShow.
 */
@JavascriptInterface
fun resetTaskStatus(paramsJson: String, method: String) {
    handler.post {
        try {
            isTaskStart = false
            postCallback(method, getCallbackBean(1, "", "重置任务状态"))
        } catch (e: Exception) {

        }
    }
}

/**
 * Writes any key and value pair from the page into SpUtil as strings. Any existing key is
 * overwritten.
 */
@JavascriptInterface
fun setLocString(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("key") && jsonObject.has("value")) {
                SpUtil.put(jsonObject.getString("key"), jsonObject.getString("value"))
                postCallback(method, getCallbackBean(1, "", "保存成功"))
            } else {
                postCallback(method, getCallbackBean(-1, "", "缺少必要参数"))
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * Reads the value for key from SpUtil and returns it as the data string.
 */
@JavascriptInterface
fun getLocString(paramsJson: String, method: String) {
    handler.post {
        try {
            val jsonObject = JSONObject(paramsJson)
            if (jsonObject.has("key")) {
                postCallback(method, getCallbackBean(1, SpUtil.getString(jsonObject.getString("key")).toString(), "获取成功"))
            } else {
                postCallback(method, getCallbackBean(-1, "", "缺少key"))
            }
        } catch (e: Exception) {

        }
    }
}

/**
 * Not exposed to JavaScript. While a task is started, it calls the fixed page function "pageShow"
 * with code 1. Otherwise it does nothing.
 */
fun notifyOnResume(){
    if(isTaskStart){
        postCallback("pageShow", getCallbackBean(1, "", "返回APP"))
    }
}

/**
 * Always posts to the main handler, so any thread can call it. The WebView's quickCallJs then
 * calls the page function named by method with the reply JSON. Exceptions thrown while posting are
 * swallowed.
 */
fun postCallback(method: String, callbackInfo: String) {
    try {
        handler.post { myWebview.quickCallJs(method, callbackInfo) }
    } catch (ex: Exception) {
    }
}
}
