/*
 * Runs the super reward task as the page would, through ZsInterface.startSuperRewardAd, and reads
 * every answer back from the onSuper calls that PageScripts records. The first test goes through
 * the steps in order on one activity: usage access refused, then granted with the ad shown and
 * tapped, then a trial app installed, then its foreground time found on resume. Each step has its
 * expected answer code. The second test expects a task with need_permission 0 to show the ad
 * without usage access.
 */
package com.veltazo.mzhd.sdk

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Process
import android.view.ViewGroup
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.PageScripts
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.advert.tobid.SigMobAdConstants
import com.veltazo.mzhd.bean.ActiveConfig
import com.veltazo.mzhd.ui.webjs.WebViewModel
import com.veltazo.mzhd.ui.webjs.ZsInterface
import com.veltazo.mzhd.ui2.TabMainActivity
import com.veltazo.mzhd.view.x5.X5WebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageScripts::class])
class SuperRewardManagerTest {
    private val pkg = "com.example.trygame"
    /**
     * Each recorded call looks like onSuper('{...}'). The JSON between the quotes is cut out, its
     * doubled backslashes are turned back into single ones, and it is parsed.
     */
    private fun answers() = PageScripts.to("onSuper").map { JSONObject(it.substringAfter("('").substringBeforeLast("')").replace("\\\\", "\\")) }

    @Test
    fun installAndTryTaskAnswersThePageFromUsageAccessToTheRewardTime() {
        TestBackend.login()
        val controller = Robolectric.buildActivity(TabMainActivity::class.java).setup()
        val main = controller.get()
        val page = ZsInterface(main, X5WebView(main), WebViewModel())
        val appOps = main.getSystemService(AppOpsManager::class.java)
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), main.packageName, AppOpsManager.MODE_IGNORED)
        // With need_permission 1, usage access is required. The time of 30 comes back later as the
        // data of code 11.
        val task = """{"userId":"u1","code_id":"${SigMobAdConstants.SM_Reward_Code}","need_permission":1,"time":30}"""
        page.startSuperRewardAd(task, "onSuper")
        assertTrue(AppDriver.runUntil { answers().isNotEmpty() })
        // Without usage access, the answer is code 101.
        assertEquals(101, answers().last().getInt("code"))

        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), main.packageName, AppOpsManager.MODE_ALLOWED)
        val decor = main.window.decorView as ViewGroup
        // The ad is expected as the first new child of the decor view, at index views.
        val views = decor.childCount
        page.startSuperRewardAd(task, "onSuper")
        assertTrue(AppDriver.runUntil { decor.childCount > views })
        decor.getChildAt(views).performClick()
        assertTrue(AppDriver.runUntil { answers().size == 2 })
        // Tapping the ad gives the second answer, code 1.
        assertEquals(1, answers().last().getInt("code"))

        shadowOf(main.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = "试玩游戏" }
        })
        // The install broadcast must give two answers: first code 12 with the app's name, package
        // and icon, then code 11 with the task's time, 30.
        main.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        assertTrue(AppDriver.runUntil { answers().size == 4 })
        val installed = JSONObject(answers()[2].getString("data"))
        assertEquals(12, answers()[2].getInt("code"))
        assertEquals(listOf("试玩游戏", pkg), listOf(installed.getString("app_name"), installed.getString("package_name")))
        assertTrue(installed.getString("app_icon").isNotEmpty())
        assertEquals(listOf(11, 30), answers()[3].let { listOf(it.getInt("code"), it.getString("data").toInt()) })

        // This gives the trial app 40 000 ms of foreground time over a span from 0 to half of
        // Long.MAX_VALUE, so a query around the current time overlaps it.
        shadowOf(main.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
            UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).setTotalTimeInForeground(40_000).build())
        // Resuming the activity triggers the usage check. The answer is code 10, and the task ends
        // with isSupering false and state -1.
        controller.pause().resume()
        assertTrue(AppDriver.runUntil { answers().size == 5 })
        assertEquals(10, answers()[4].getInt("code"))
        assertFalse(ActiveConfig.isSupering)
        assertEquals(-1, ActiveConfig.state)
        controller.pause().resume()
        // A further resume after the task has ended must add no answer within 500 ms.
        AppDriver.runUntil(500) { false }
        assertEquals(5, answers().size)
    }

    @Test
    fun taskWithoutPermissionNeedShowsTheAdWithoutUsageAccess() {
        TestBackend.login()
        val main = Robolectric.buildActivity(TabMainActivity::class.java).setup().get()
        main.getSystemService(AppOpsManager::class.java).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), main.packageName, AppOpsManager.MODE_IGNORED)
        val decor = main.window.decorView as ViewGroup
        val views = decor.childCount
        // need_permission 0 with usage access refused: the ad view must still appear within 3
        // seconds.
        ZsInterface(main, X5WebView(main), WebViewModel()).startSuperRewardAd("""{"userId":"u1","code_id":"${SigMobAdConstants.SM_Reward_Code}","need_permission":0}""", "onFree")
        assertTrue(AppDriver.runUntil(3000) { decor.childCount > views })
    }
}
