/*
 * Drives the tv91 JavaScript bridge, ZsInterface, the way a page would, and checks both the
 * effects on the device and the JSON each call hands back. Most calls go through answer(), which
 * gives each call a fresh callback name cbN and waits until the WebView has evaluated
 * javascript:cbN(...). It then unescapes and parses the quoted argument, and the numeric code in
 * that JSON is what most assertions check. Calls that answer nothing are made on zs directly,
 * followed by a short runUntil wait. @Before opens a MyX5WebViewAct for every test, while @After
 * closes any main shell a test opened.
 */
package com.veltazo.mzhd.ui.webjs

import android.app.AppOpsManager
import android.app.DownloadManager
import android.os.Environment
import android.os.Process
import android.view.View
import android.widget.TextView
import com.bytedance.sdk.djx.DJXSdk
import com.veltazo.mzhd.PageScripts
import com.veltazo.mzhd.R
import com.veltazo.mzhd.bean.ActiveConfig
import com.veltazo.mzhd.sdk.DPHolder
import com.veltazo.mzhd.ui.MainWebViewAct
import com.veltazo.mzhd.ui.MainWebViewActTest
import com.veltazo.mzhd.utils.DeviceUtils
import com.veltazo.mzhd.utils.DateUtils
import java.io.File
import org.junit.After
import org.junit.Assert.assertFalse
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import com.luck.picture.lib.entity.LocalMedia
import android.content.ClipboardManager
import android.content.ContentUris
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
    /**
     * This is assigned in open before each test; web and zs read it on every access, so they
     * always follow the current activity.
     */
    private lateinit var act: MyX5WebViewAct
    private val web get() = shadowOf(act.webView!!.view as WebView)
    private val zs get() = web.getJavascriptInterface("tv91") as ZsInterface
    /**
     * This counter drives the cbN callback names and is never reset, so every name within a test
     * is distinct.
     */
    private var n = 0

    @Before fun open() { act = Robolectric.buildActivity(MyX5WebViewAct::class.java, Intent().putExtra("wb_url", "https://h5.example/")).setup().get() }

    /** Calls a bridge method as the page would and returns the JSON handed back to the page's callback. */
    private fun answer(page: ShadowWebView = web, call: ZsInterface.(String) -> Unit): JSONObject {
        // A unique name per call means an earlier answer still sitting in lastEvaluatedJavascript
        // can never satisfy the wait.
        val m = "cb" + (++n)
        (page.getJavascriptInterface("tv91") as ZsInterface).call(m)
        // check throws with the last script in its message when no answer arrives, rather than
        // parsing an unrelated script.
        check(AppDriver.runUntil { page.lastEvaluatedJavascript?.startsWith("javascript:$m(") == true }) { "no answer to $m: " + page.lastEvaluatedJavascript }
        return parse(page.lastEvaluatedJavascript)
    }
    /**
     * This takes the text between the first (' and the last ') and replaces each
     * backslash-plus-character pair with the character alone. For example, cb1('{\"code\":1}')
     * becomes {"code":1}.
     */
    private fun parse(js: String) = JSONObject(Regex("""\\(.)""").replace(js.substringAfter("('").substringBeforeLast("')")) { it.groupValues[1] })
    private fun JSONObject.code() = getInt("code")
    /**
     * This pops the next started intent, so each call consumes one.
     */
    private fun started() = shadowOf(act).nextStartedActivity
    /**
     * Both the PackageInfo and its ApplicationInfo carry the package name, so installed-app
     * queries find the package.
     */
    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })

    @Test
    fun deviceQueriesAnswerWithTheDevicesFacts() {
        // The data field holds a JSON string, which is parsed a second time.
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
        // getMsToken answers 1 only when a report_type is given; without one it answers -1.
        assertEquals(-1, answer { getMsToken("{}", it) }.code())
    }

    @Test
    fun outerIpComesFromTheFirstIpServiceThatAnswers() {
        // This local HTTP server runs on a random port and answers /cityjson with a script-style
        // body from which the IP has to be extracted.
        val service = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/cityjson") { ex -> val b = "var returnCitySN = {\"cip\": \"203.0.113.7\"};".toByteArray()
                ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) } }
            start()
        }
        @Suppress("UNCHECKED_CAST") // the outside IP services the code names, pointed at this machine
        val platforms = DeviceUtils::class.java.getDeclaredField("platforms").apply { isAccessible = true }.get(DeviceUtils) as Array<String>
        // This copy of the original entries is restored in finally, so later tests see the real
        // list.
        val named = platforms.clone()
        try {
            // Every entry points at port 1, where nothing listens, so all lookups fail and the
            // bridge answers code 2.
            platforms.fill("http://127.0.0.1:1/cityjson")
            assertEquals(2, answer { getOutNetIp("{}", it) }.code())
            // Only the second entry works, so a correct IP shows that the lookup moves on past a
            // failing first service.
            platforms[1] = "http://127.0.0.1:${service.address.port}/cityjson"
            assertEquals("203.0.113.7", answer { getOutNetIp("{}", it) }.getString("data"))
        } finally { named.copyInto(platforms); service.stop(0) }
    }

    @Test
    fun appsAreCheckedOpenedAndDownloaded() {
        assertEquals(2, answer { appInstalled("""{"packageName":"com.other.app"}""", it) }.code())
        // The same task and package are used for the refused download, the status check and the
        // later install.
        val dl = """{"taskId":"7","packageName":"com.other.app","downloadUrl":"http://127.0.0.1:1/a.apk"}"""
        // Android 10+ refuses the app's own public folder "xzlydownload" (not a standard directory)
        assertEquals(101, answer { downloadApk(dl, it) }.code())
        assertEquals(4, answer { getDownloadStatus(dl, it) }.code())
        assertEquals(2, answer { openApp("""{"packageName":"com.other.app"}""", it) }.code())
        val got = """{"taskId":"8","packageName":"com.got.app","downloadUrl":"http://127.0.0.1:1/a.apk"}"""
        val dir = Environment.getExternalStoragePublicDirectory("xzlydownload").apply { mkdirs() }
        ShadowEnvironment.setExternalStorageDirectory(dir.parentFile!!.toPath()) // on a device the public folders are under it
        // The file name is the taskId followed by the package name and .apk, so "8" and
        // "com.got.app" give 8com.got.app.apk. A file already present answers code 3 and starts
        // the installer.
        File(dir, "8com.got.app.apk").writeText("apk")
        assertEquals(3, answer { downloadApk(got, it) }.code())
        val install = started()
        // The installer receives a content URI through the app's file provider, with the folder
        // name as the path segment.
        assertEquals("content://com.veltazo.mzhd.fileProvider/xzlydownload/8com.got.app.apk", install.dataString)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(3, answer { getDownloadStatus(got, it) }.code())
        // Once com.other.app is installed, openApp and appInstalled answer 1, downloadApk answers
        // 4 and its status answers 1.
        install("com.other.app")
        assertEquals(1, answer { openApp("""{"taskId":"7","packageName":"com.other.app"}""", it) }.code())
        assertEquals(1, answer { appInstalled("""{"packageName":"com.other.app"}""", it) }.code())
        assertEquals(4, answer { downloadApk(dl, it) }.code())
        assertEquals(1, answer { getDownloadStatus(dl, it) }.code())
    }

    @Test
    fun aRemovedDownloadIsNoLongerPolled() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28) // Android 9 still lets the app use its own public folder
        val dm = app.getSystemService(DownloadManager::class.java)
        val before = dm.enqueue(DownloadManager.Request(Uri.parse("http://127.0.0.1:1/b.apk"))) // Robolectric counts download ids from 0, a device from 1
        assertEquals(1, answer { downloadApk("""{"taskId":"9","packageName":"com.dl.app","downloadUrl":"http://127.0.0.1:1/a.apk"}""", it) }.code())
        // Removing the bridge's download from DownloadManager has to end its polling with exactly
        // one new toast within 3 s.
        dm.remove(before + 1)
        val toasts = ShadowToast.shownToastCount()
        AppDriver.runUntil(3000) { false }
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }

    @Test
    fun usageAccessIsCheckedOnAndroid9Too() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        // MODE_IGNORED denies usage access, so the permission check answers 101 even at SDK 28.
        app.getSystemService(AppOpsManager::class.java).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        assertEquals(101, answer { hasPackagePermission("{}", it) }.code())
    }

    @Test
    fun payCallsWithMalformedParamsAnswerThePage() {
        // A lone { is not valid JSON, yet each pay call still answers the page with 101.
        assertEquals(101, answer { aliPay("{", it) }.code())
        assertEquals(101, answer { aliPayAuth("{", it) }.code())
        assertEquals(101, answer { wechatPay("{", it) }.code())
    }

    @Test
    fun pagesAndScreensOpenFromTheBridge() {
        // show_title false is passed through to the new page's intent.
        zs.openWebview("""{"url":"https://h5.example/b","title":"活动","show_title":false}""", "cb"); AppDriver.runUntil(200) { false }
        val page = started()
        assertEquals(MyX5WebViewAct::class.java.name, page.component!!.className)
        assertEquals("https://h5.example/b", page.getStringExtra("wb_url"))
        assertEquals(false, page.getBooleanExtra("show_title", true))
        // Without a url, openWebview answers code 2.
        assertEquals(2, answer { openWebview("{}", it) }.code())
        zs.openBrower("""{"url":"https://www.example.com/"}""", "cb"); AppDriver.runUntil(200) { false }
        assertEquals("https://www.example.com/", started().dataString)
        zs.gotoHistory("{}", ""); AppDriver.runUntil(200) { false }
        assertEquals(DramaHistoryActivity::class.java.name, started().component!!.className)
        // Asking for usage permission answers 1 and opens the system usage-access settings.
        assertEquals(1, answer { getPackagePermission("{}", it) }.code())
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().action)
        zs.finish("{}", ""); AppDriver.runUntil(200) { false }
        assertTrue(act.isFinishing)
    }

    @Test
    fun clipboardAndLocalValues() {
        // The copied text is checked both in the system clipboard and as read back through the
        // bridge.
        assertEquals(1, answer { copyText("""{"copyText":"邀请码 42"}""", it) }.code())
        assertEquals("邀请码 42", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("邀请码 42", JSONObject(answer { getClipboardText("{}", it) }.getString("data")).getString("text"))
        assertEquals(1, answer { setLocString("""{"key":"k1","value":"v1"}""", it) }.code())
        assertEquals("v1", answer { getLocString("""{"key":"k1"}""", it) }.getString("data"))
        // A read without a key answers -1.
        assertEquals(-1, answer { getLocString("{}", it) }.code())
        assertEquals(1, answer { setVipStatus("""{"isVip":1}""", it) }.code())
        assertEquals(true, SpUtil.getBoolean("sp.is.vip"))
        assertEquals(1, answer { setRewardAdUid("""{"uid":"u9"}""", it) }.code())
        assertEquals("u9", SpUtil.getString("sp.reward.uuid"))
        // free_set lands in the static DramaLocalManager.FREE_EPISODE.
        zs.setDramaConfig("""{"free_set":3,"lock_set":2}""", ""); AppDriver.runUntil(200) { false }
        assertEquals(3, DramaLocalManager.FREE_EPISODE)
        SpUtil.put("sp.user.access_token", "tk")
        assertEquals("tk", answer { getToken("{}", it) }.getString("data"))
        assertEquals(1, answer { logout("{}", it) }.code())
        // logout leaves the stored token as an empty string.
        assertEquals("", AppUtils.getToken())
    }

    @Test
    fun taskTimeIsReadUnderTheKeyItWasStoredWithAndResumeTellsThePage() {
        install("com.game.app")
        // The start time is stored per task and package. The used time read right after is "0",
        // and a read without pkg_name answers -1.
        assertEquals(1, answer { setTaskStartTime("""{"task_id":"t1","pkg_name":"com.game.app"}""", it) }.code())
        assertEquals("0", answer { getTaskUsedTime("""{"task_id":"t1","pkg_name":"com.game.app"}""", it) }.getString("data"))
        assertEquals(-1, answer { getTaskUsedTime("""{"task_id":"t1"}""", it) }.code())
        // notifyOnResume takes no callback; it calls the page's pageShow directly.
        zs.notifyOnResume(); AppDriver.runUntil(200) { false }
        assertTrue(web.lastEvaluatedJavascript.startsWith("javascript:pageShow("))
        assertEquals(1, answer { resetTaskStatus("{}", it) }.code())
        assertEquals(-1, answer { setTaskStartTime("{}", it) }.code())
    }

    @Test
    fun mediaAdsAndLoginJoinTheirParts() {
        // The slot id goes to the view model's LiveData and bottom 30 goes to MyApp.bannerBottom;
        // hiding resets the LiveData to an empty string.
        zs.showNativeAd("""{"slotId":"s1","bottom":30}""", ""); AppDriver.runUntil(200) { false }
        assertEquals("s1", act.viewModel.showNativeAdLD.value)
        assertEquals(30, MyApp.bannerBottom)
        zs.hideNativeAd("{}", ""); AppDriver.runUntil(200) { false }
        assertEquals("", act.viewModel.showNativeAdLD.value)
        assertEquals(101, answer { wechatAuth("{}", it) }.code())
        // Without storage permissions the save answers 2; once they are granted it answers 1, even
        // for a file that does not exist.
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

    /**
     * This collects every MessageEvent on the default bus as type:message strings.
     */
    class Events { val got = mutableListOf<String>(); @Subscribe fun on(e: MessageEvent) { got.add("${e.type}:${e.message}") } }

    @Test
    fun tabCommandsGoToTheMainScreenAsEvents() {
        val events = Events().also { EventBus.getDefault().register(it) }
        zs.hideMainTab("{}", ""); zs.showMainTab("{}", ""); zs.jumpTabIndex("""{"index":3}""", "")
        zs.jumpHomeIndexTab("""{"index":1}""", ""); zs.showTabMask("{}", ""); zs.hideTabMask("{}", "")
        AppDriver.runUntil(200) { false }
        // hideMainTab and showMainTab post 301 and 302 with fixed texts. The two index jumps post
        // 303 and 305 with the index as text, and the mask pair posts 304 with 1, then 2. Only
        // events starting with 30 are kept.
        assertEquals(listOf("301:隐藏首页Tab", "302:显示首页Tab", "303:3", "305:1", "304:1", "304:2"), events.got.filter { it.startsWith("30") }) // main screens left open by other tests answer with their own events
        // EventBus is process-wide, so the collector is unregistered or it would keep receiving
        // events in later tests.
        EventBus.getDefault().unregister(events)
    }

    @Test
    fun httpRequestIsProxiedToTheBackendAndFailuresAnswer101() {
        val backend = TestBackend.server
        backend.failing = false
        // The answer carries the backend's own code 2000 rather than a bridge code.
        val got = answer { httpRequest("""{"url":"${backend.url()}api/open/serve/init"}""", it) }
        assertEquals(2000, got.code())
        // params and headerJson are JSON strings nested in the JSON. The backend receives the
        // decoded body and header, and its 401 comes back as the code.
        val post = """{"requestType":"post","url":"${backend.url()}api/user/info/mine","params":"{\"a\":1}","headerJson":"{\"tv-token\":\"nobody\"}"}"""
        assertEquals(401, answer { httpRequest(post, it) }.code())
        val sent = backend.requestsTo("/api/user/info/mine").last()
        assertEquals("nobody", sent.headers["tv-token"])
        assertEquals("""{"a":1}""", sent.body)
        backend.failing = true
        // A failing backend and an argument that is not JSON both answer 101.
        assertEquals(101, answer { httpRequest(post, it) }.code())
        backend.failing = false
        assertEquals(101, answer { httpRequest("not json", it) }.code())
    }

    @Test
    fun notificationOpensTheMainTabs() {
        assertEquals(1, answer { showNotify("""{"title":"签到提醒","content":"今日可领"}""", it) }.code())
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // single() fails unless exactly one notification was posted.
        val shown = nm.allNotifications.single()
        assertEquals("签到提醒", shown.extras.getString("android.title"))
        // The notification's tap intent targets TabMainActivity.
        assertEquals(TabMainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        assertEquals(-1, answer { showNotify("{}", it) }.code())
    }

    @Test
    @Config(shadows = [PageScripts::class])
    fun pageControlsPermissionWatchTimeUserInfoSuperRewardResetAndInterstitial() {
        // With history available, back() calls goBack exactly once.
        web.setCanGoBack(true)
        zs.back("{}", ""); zs.toast("已领取"); AppDriver.runUntil(200) { false }
        assertEquals(1, web.goBackInvocations)
        assertEquals("已领取", ShadowToast.getTextOfLatestToast())
        val ops = app.getSystemService(AppOpsManager::class.java)
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        assertEquals(101, answer { hasPackagePermission("{}", it) }.code())
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        assertEquals(1, answer { hasPackagePermission("{}", it) }.code())
        // Watch time is kept in milliseconds under a key prefixed with today's date string; 125000
        // ms comes back as "125".
        SpUtil.put(DateUtils.transTimeLongToString(System.currentTimeMillis()) + "sp.drama.watch.time", 125_000L)
        assertEquals("125", answer { getDramaWatchTime("{}", it) }.getString("data"))
        TestBackend.login()
        // Counting the requests first lets the wait detect the new user-info request that
        // refreshUserInfo sends.
        val asked = TestBackend.server.requestsTo("/api/user/info/mine").size
        zs.refreshUserInfo("{}", "")
        assertTrue(AppDriver.runUntil { TestBackend.server.requestsTo("/api/user/info/mine").size > asked })
        ActiveConfig.isSupering = true; ActiveConfig.state = 1
        zs.resetSuperReward("{}", ""); AppDriver.runUntil(200) { false }
        // resetSuperReward sets isSupering back to false and state to -1.
        assertEquals(listOf(false, -1), listOf(ActiveConfig.isSupering, ActiveConfig.state))
        zs.showIntersAd("{}", "inter")
        // The PageScripts shadow records the scripts sent to each callback; the interstitial call
        // answers twice, first with 1, then with 2.
        assertTrue(AppDriver.runUntil { PageScripts.to("inter").size == 2 })
        assertEquals(listOf(1, 2), PageScripts.to("inter").map { parse(it).code() })
    }

    /**
     * This closes any MainWebViewAct a test left open, so the next shell starts fresh.
     */
    @After fun closeShell() = MainWebViewActTest().close()

    @Test
    fun shellCommandsFromThePageReachTheMainShell() {
        // The drama SDK is started before the shell is built, and any earlier shell is closed
        // first.
        DPHolder.instance.init(app); AppDriver.runUntil { DJXSdk.isStartSuccess() }
        MainWebViewActTest().close()
        val shell = Robolectric.buildActivity(MainWebViewAct::class.java).setup().get()
        // The page-load callbacks are run so the shell treats its page as loaded before bridge
        // calls arrive.
        val page = shadowOf(shell.webView!!.view as WebView).apply { performSuccessfulPageLoadClientCallbacks() }
        val shown = { id: Int -> shell.findViewById<View>(id).visibility == View.VISIBLE }
        val zs = page.getJavascriptInterface("tv91") as ZsInterface
        zs.showDrama("{}", ""); AppDriver.runUntil(300) { false }
        assertTrue(shown(R.id.ll_video))
        // answer(page) talks to this shell's bridge rather than to the per-test MyX5WebViewAct's
        // bridge.
        assertEquals(1, answer(page) { showTaskIcon("{}", it) }.code()); assertTrue(shown(R.id.rl_task))
        assertEquals(1, answer(page) { hideTaskIcon("{}", it) }.code()); assertFalse(shown(R.id.rl_task))
        assertEquals(1, answer(page) { showNewUserIcon("{}", it) }.code()); assertTrue(shown(R.id.ll_new_user))
        assertEquals(1, answer(page) { hideNewUserIcon("{}", it) }.code()); assertFalse(shown(R.id.ll_new_user))
        assertEquals(1, answer(page) { setLikeStatus("""{"status":1,"count":"12"}""", it) }.code())
        assertEquals("12", shell.findViewById<TextView>(R.id.tv_zan).text.toString())
        assertEquals(1, answer(page) { setCollectStatus("""{"status":1,"count":"34"}""", it) }.code())
        assertTrue(shell.findViewById<View>(R.id.tv_collect).isSelected)
        assertEquals(-1, answer(page) { showNewUserPop("{}", it) }.code())
        assertEquals(-1, answer(page) { showNewUserRewardPop("{}", it) }.code())
        assertEquals(1, answer(page) { setFollowDramaList("""{"data":[]}""", it) }.code())
        assertEquals(1, answer(page) { gotoFollowList("{}", it) }.code())
        assertEquals(1, answer(page) { showFeedAd("{}", it) }.code())
        assertEquals(1, answer(page) { hideFeedAd("{}", it) }.code()); assertFalse(shown(R.id.fl_bottom_ad))
        assertEquals(1, answer(page) { hideHomeFloat("{}", it) }.code()); assertFalse(shown(R.id.rl_last_drama))
        // The page's times value becomes the timer_min extra of the feed-ad screen.
        zs.gotoFeedsAd("""{"times":5}""", "feedsBack"); AppDriver.runUntil(200) { false }
        assertEquals(5, shadowOf(shell).nextStartedActivity.getIntExtra("timer_min", 0))
        zs.hideDrama("{}", ""); AppDriver.runUntil(200) { false }
        assertFalse(shown(R.id.ll_video))
    }

    @Test
    fun picturesGoToTheGalleryAndBackToThePage() {
        // A real 4x4 PNG in the cache folder gives both the gallery save and the Base64 answer
        // bytes to compare.
        val png = File(app.cacheDir, "p.png").apply { outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val gallery = { shadowOf(app.contentResolver).insertStatements.map { it.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) } }
        val media = shadowOf(act.contentResolver).apply { setNextDatabaseIdForInserts(0) } // the media store takes the two pictures, as on a device
        // Output streams are registered for ids 1 and 2, so both image inserts below have
        // somewhere to write.
        for (id in 1L..2L) media.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), java.io.ByteArrayOutputStream())
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals(1, answer { saveImageUrl("""{"url":"${Uri.fromFile(png)}"}""", it) }.code())
        assertTrue(AppDriver.runUntil { ShadowToast.getTextOfLatestToast() == "保存成功" })
        // The saved picture goes to Pictures/Camera/.
        assertEquals(listOf("Pictures/Camera/"), gallery())
        // ChoosePicCallback is built directly, and its answer carries the picked file's bytes as
        // Base64 with NO_WRAP.
        val picked = answer { ChoosePicCallback(this, it).onResult(arrayListOf(LocalMedia().apply { realPath = png.path })) }
        assertTrue(png.readBytes().contentEquals(Base64.decode(picked.getString("data"), Base64.NO_WRAP)))
        // A cancelled pick answers -1.
        assertEquals(-1, answer { ChoosePicCallback(this, it).onCancel() }.code())
        val shot = answer { RewardAdCallback(this, it).onCheckApp() } // a click on the reward ad sends the page a screenshot
        // The screenshot answer uses code 101 with the image Base64-encoded. The screenshot is
        // also saved, which brings the gallery inserts to two.
        assertEquals(101, shot.code())
        assertTrue(BitmapFactory.decodeStream(Base64.decode(shot.getString("data"), Base64.DEFAULT).inputStream()).width > 0)
        assertEquals(2, gallery().size)
    }
}
