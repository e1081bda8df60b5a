package com.veltazo.mzhd.ui.webjs

import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import android.provider.Settings
import android.webkit.WebView
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.ui.MyX5WebViewAct
import com.veltazo.mzhd.ui2.DramaHistoryActivity
import com.veltazo.mzhd.ui2.LoginActivity
import com.veltazo.mzhd.ui2.TabMainActivity
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.HeaderHelper
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZsInterfaceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var act: MyX5WebViewAct
    private val web get() = shadowOf(act.webView!!.view as WebView)
    private val zs get() = web.getJavascriptInterface("tv91") as ZsInterface
    private var n = 0

    @Before fun open() { act = Robolectric.buildActivity(MyX5WebViewAct::class.java, Intent().putExtra("wb_url", "https://h5.example/")).setup().get() }

    /** Calls a bridge method as the page would and returns the JSON handed back to the page's callback. */
    private fun answer(call: ZsInterface.(String) -> Unit): JSONObject {
        val m = "cb" + (++n)
        zs.call(m)
        check(AppDriver.runUntil { web.lastEvaluatedJavascript?.startsWith("javascript:$m(") == true }) { "no answer to $m: " + web.lastEvaluatedJavascript }
        val arg = web.lastEvaluatedJavascript.substringAfter("('").substringBeforeLast("')")
        return JSONObject(Regex("""\\(.)""").replace(arg) { it.groupValues[1] })
    }
    private fun JSONObject.code() = getInt("code")
    private fun started() = shadowOf(act).nextStartedActivity
    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })

    @Test
    fun deviceQueriesAnswerWithTheDevicesFacts() {
        val info = JSONObject(answer { getDeviceInfo("{}", it) }.getString("data"))
        assertEquals(Build.MODEL, info.getString("model"))
        assertEquals(app.packageName, info.getString("package"))
        assertEquals(HeaderHelper.getAuth(act), JSONObject(answer { getDeviceId("{}", it) }.getString("data")).getString("deviceId"))
        assertEquals("false", answer { isRoot("{}", it) }.getString("data"))
        assertEquals("false", answer { isEmulator("{}", it) }.getString("data"))
        assertEquals(35, JSONObject(answer { getJxwDeviceInfo("{}", it) }.getString("data")).getInt("sdkversion"))
        assertEquals(MyApp.instance!!.umChannelName, answer { getUmChannel("{}", it) }.getString("data"))
        assertTrue(JSONObject(answer { getStatusBarHeight("{}", it) }.getString("data")).has("height"))
        assertEquals(1, answer { checkDeviceState("{}", it) }.code())
        assertEquals(1, answer { getMsToken("""{"report_type":"h5"}""", it) }.code())
        assertEquals(-1, answer { getMsToken("{}", it) }.code())
    }

    @Test
    fun appsAreCheckedOpenedAndDownloaded() {
        assertEquals(2, answer { appInstalled("""{"packageName":"com.other.app"}""", it) }.code())
        val dl = """{"taskId":"7","packageName":"com.other.app","downloadUrl":"http://127.0.0.1:1/a.apk"}"""
        // Android 10+ refuses the app's own public folder "xzlydownload" (not a standard directory)
        assertEquals(101, answer { downloadApk(dl, it) }.code())
        assertEquals(4, answer { getDownloadStatus(dl, it) }.code())
        assertEquals(2, answer { openApp("""{"packageName":"com.other.app"}""", it) }.code())
        install("com.other.app")
        assertEquals(1, answer { openApp("""{"taskId":"7","packageName":"com.other.app"}""", it) }.code())
        assertEquals(1, answer { appInstalled("""{"packageName":"com.other.app"}""", it) }.code())
        assertEquals(4, answer { downloadApk(dl, it) }.code())
        assertEquals(1, answer { getDownloadStatus(dl, it) }.code())
    }

    @Test
    fun pagesAndScreensOpenFromTheBridge() {
        zs.openWebview("""{"url":"https://h5.example/b","title":"活动","show_title":false}""", "cb"); AppDriver.runUntil(200) { false }
        val page = started()
        assertEquals(MyX5WebViewAct::class.java.name, page.component!!.className)
        assertEquals("https://h5.example/b", page.getStringExtra("wb_url"))
        assertEquals(false, page.getBooleanExtra("show_title", true))
        assertEquals(2, answer { openWebview("{}", it) }.code())
        zs.openBrower("""{"url":"https://www.example.com/"}""", "cb"); AppDriver.runUntil(200) { false }
        assertEquals("https://www.example.com/", started().dataString)
        zs.gotoHistory("{}", ""); AppDriver.runUntil(200) { false }
        assertEquals(DramaHistoryActivity::class.java.name, started().component!!.className)
        assertEquals(1, answer { getPackagePermission("{}", it) }.code())
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().action)
        zs.finish("{}", ""); AppDriver.runUntil(200) { false }
        assertTrue(act.isFinishing)
    }

    @Test
    fun clipboardAndLocalValues() {
        assertEquals(1, answer { copyText("""{"copyText":"邀请码 42"}""", it) }.code())
        assertEquals("邀请码 42", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("邀请码 42", JSONObject(answer { getClipboardText("{}", it) }.getString("data")).getString("text"))
        assertEquals(1, answer { setLocString("""{"key":"k1","value":"v1"}""", it) }.code())
        assertEquals("v1", answer { getLocString("""{"key":"k1"}""", it) }.getString("data"))
        assertEquals(-1, answer { getLocString("{}", it) }.code())
        assertEquals(1, answer { setVipStatus("""{"isVip":1}""", it) }.code())
        assertEquals(true, SpUtil.getBoolean("sp.is.vip"))
        assertEquals(1, answer { setRewardAdUid("""{"uid":"u9"}""", it) }.code())
        assertEquals("u9", SpUtil.getString("sp.reward.uuid"))
        zs.setDramaConfig("""{"free_set":3,"lock_set":2}""", ""); AppDriver.runUntil(200) { false }
        assertEquals(3, DramaLocalManager.FREE_EPISODE)
        SpUtil.put("sp.user.access_token", "tk")
        assertEquals("tk", answer { getToken("{}", it) }.getString("data"))
        assertEquals(1, answer { logout("{}", it) }.code())
        assertEquals("", AppUtils.getToken())
    }

    @Test
    fun taskTimeIsReadUnderTheKeyItWasStoredWithAndResumeTellsThePage() {
        install("com.game.app")
        assertEquals(1, answer { setTaskStartTime("""{"task_id":"t1","pkg_name":"com.game.app"}""", it) }.code())
        assertEquals("0", answer { getTaskUsedTime("""{"task_id":"t1","pkg_name":"com.game.app"}""", it) }.getString("data"))
        assertEquals(-1, answer { getTaskUsedTime("""{"task_id":"t1"}""", it) }.code())
        zs.notifyOnResume(); AppDriver.runUntil(200) { false }
        assertTrue(web.lastEvaluatedJavascript.startsWith("javascript:pageShow("))
        assertEquals(1, answer { resetTaskStatus("{}", it) }.code())
        assertEquals(-1, answer { setTaskStartTime("{}", it) }.code())
    }

    @Test
    fun mediaAdsAndLoginJoinTheirParts() {
        zs.showNativeAd("""{"slotId":"s1","bottom":30}""", ""); AppDriver.runUntil(200) { false }
        assertEquals("s1", act.viewModel.showNativeAdLD.value)
        assertEquals(30, MyApp.bannerBottom)
        zs.hideNativeAd("{}", ""); AppDriver.runUntil(200) { false }
        assertEquals("", act.viewModel.showNativeAdLD.value)
        assertEquals(101, answer { wechatAuth("{}", it) }.code())
        assertEquals(2, answer { saveImageUrl("""{"url":"file:///nowhere.png"}""", it) }.code())
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals(1, answer { saveImageUrl("""{"url":"file:///nowhere.png"}""", it) }.code())
        assertEquals(-1, answer { gotoDramaDetail("""{"drama_id":"1"}""", it) }.code())
        assertEquals(1, answer { gotoLogin("{}", it) }.code())
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        AppDriver.runUntil(700) { false } // PictureSelector ignores a pick within 600 ms of boot
        zs.choosePic("{}", ""); AppDriver.runUntil(200) { false }
        assertEquals(PictureSelectorSupporterActivity::class.java.name, started().component!!.className)
    }

    class Events { val got = mutableListOf<String>(); @Subscribe fun on(e: MessageEvent) { got.add("${e.type}:${e.message}") } }

    @Test
    fun tabCommandsGoToTheMainScreenAsEvents() {
        val events = Events().also { EventBus.getDefault().register(it) }
        zs.hideMainTab("{}", ""); zs.showMainTab("{}", ""); zs.jumpTabIndex("""{"index":3}""", "")
        zs.jumpHomeIndexTab("""{"index":1}""", ""); zs.showTabMask("{}", ""); zs.hideTabMask("{}", "")
        AppDriver.runUntil(200) { false }
        assertEquals(listOf("301:隐藏首页Tab", "302:显示首页Tab", "303:3", "305:1", "304:1", "304:2"), events.got)
        EventBus.getDefault().unregister(events)
    }

    @Test
    fun httpRequestIsProxiedToTheBackendAndFailuresAnswer101() {
        val backend = TestBackend.server
        backend.failing = false
        val got = answer { httpRequest("""{"url":"${backend.url()}api/open/serve/init"}""", it) }
        assertEquals(2000, got.code())
        val post = """{"requestType":"post","url":"${backend.url()}api/user/info/mine","params":"{\"a\":1}","headerJson":"{\"tv-token\":\"nobody\"}"}"""
        assertEquals(401, answer { httpRequest(post, it) }.code())
        val sent = backend.requestsTo("/api/user/info/mine").last()
        assertEquals("nobody", sent.headers["tv-token"])
        assertEquals("""{"a":1}""", sent.body)
        backend.failing = true
        assertEquals(101, answer { httpRequest(post, it) }.code())
        backend.failing = false
        assertEquals(101, answer { httpRequest("not json", it) }.code())
    }

    @Test
    fun notificationOpensTheMainTabs() {
        assertEquals(1, answer { showNotify("""{"title":"签到提醒","content":"今日可领"}""", it) }.code())
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val shown = nm.allNotifications.single()
        assertEquals("签到提醒", shown.extras.getString("android.title"))
        assertEquals(TabMainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        assertEquals(-1, answer { showNotify("{}", it) }.code())
    }
}
