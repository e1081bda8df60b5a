/*
 * Restarts TTAdManagerHolder and waits until both the ad SDK and the drama SDK report a successful
 * start. It then calls ZsInterface.requestPermission from a TabMainActivity page. PageScripts
 * records the script the page is answered with, and SpUtil shows that the first-permission flag
 * was cleared.
 */
package com.veltazo.mzhd.advert

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.PageScripts
import com.veltazo.mzhd.ui.webjs.WebViewModel
import com.veltazo.mzhd.ui.webjs.ZsInterface
import com.veltazo.mzhd.ui2.TabMainActivity
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.view.x5.X5WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageScripts::class])
class TTAdManagerHolderTest {
    @Test
    fun appStartInitsTheAdSdkThenTheDramaSdkAndThePageMayAskForItsPermissions() {
        // the app's start in an earlier test of this sandbox may have left its start callback unrun: start again
        TTAdManagerHolder::class.java.getDeclaredField("sInit").apply { isAccessible = true }.setBoolean(null, false)
        // The condition is met only once both SDKs have started, so the test waits for the second
        // SDK's start as well as the first.
        TTAdManagerHolder.init(RuntimeEnvironment.getApplication())
        assertTrue(AppDriver.runUntil { TTAdSdk.isInitSuccess() && DJXSdk.isStartSuccess() })
        val main = Robolectric.buildActivity(TabMainActivity::class.java).setup().get()
        // The flag is set to true here; the assertion at the end shows the permission request sets
        // it back to false.
        SpUtil.put("sp.app_first_permission", true)
        ZsInterface(main, X5WebView(main), WebViewModel()).requestPermission("{}", "onPermission")
        assertTrue(AppDriver.runUntil { PageScripts.to("onPermission").isNotEmpty() })
        // The page callback gets code 1 and an empty data field.
        assertEquals("""javascript:onPermission('{"code":1,"data":"","msg":"调用权限申请"}')""", PageScripts.to("onPermission").single())
        assertEquals(false, SpUtil.getBoolean("sp.app_first_permission"))
    }
}
