/*
 * Follows a WeChat payment from the page's wechatPay call to the WeChat reply. The test installs a
 * com.tencent.mm package that carries WeChat's certificate and pay entry metadata, so the SDK
 * accepts it. It opens the mine tab so the main web view carries the tv91 bridge, then calls
 * wechatPay with order fields and the callback name wxPayBack. The request must start an activity
 * in that package and keep the callback name in WechatPaySDK.methodName. Of the replies that
 * weChatAnswers simulates, a cancel with errCode -2 must not reach the page, and errCode 0 must.
 */
package com.veltazo.mzhd.sdk

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.R
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.ui.webjs.ZsInterface
import com.veltazo.mzhd.ui2.TabMainActivity
import com.veltazo.mzhd.view.x5.X5WebView
import com.veltazo.mzhd.wxapi.WXPayEntryActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WechatPaySDKTest {
    /**
     * Read from RuntimeEnvironment on each access, so it is always the application of the running
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /** WeChat's signing certificate, which the SDK checks (WXApiImplComm.validateAppSignature). */
    private val weChatCert = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"

    /** What WeChat does after paying: opens the app's WXPayEntryActivity with the PayResp, through the SDK's channel. */
    private fun weChatAnswers(errCode: Int): WXPayEntryActivity {
        // The reply carries the test's errCode and the prepayId sent in the request, packed into a
        // Bundle by PayResp.toBundle.
        val bundle = Bundle().also { PayResp().apply { this.errCode = errCode; prepayId = "wx-prepay" }.toBundle(it) }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName; targetClassName = WXPayEntryActivity::class.java.name
            this.bundle = bundle
        })
        // Robolectric records the activity start instead of launching it. The recorded intent gets
        // the wx_token_key extra and is then used to build WXPayEntryActivity through its
        // lifecycle.
        val intent = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        return Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get()
    }

    @Test
    fun payRequestGoesToWeChatAndOnlyItsSuccessReachesThePage() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; signatures = arrayOf(Signature(weChatCert))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm"; metaData = Bundle().apply {
                putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI") } }
        })
        TestBackend.login()
        val main = Robolectric.buildActivity(TabMainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.tab_mine).performClick()
        // Lets 200 ms pass so the tab's web view is in place before it is looked up.
        AppDriver.runUntil(200) { false }
        // Shadow of the platform WebView inside web_main. It holds the tv91 interface that the
        // page calls wechatPay on, and it records the scripts evaluated.
        val web = shadowOf(main.findViewById<X5WebView>(R.id.web_main).view as android.webkit.WebView)
        (web.getJavascriptInterface("tv91") as ZsInterface).wechatPay(
            """{"partnerId":"1900000109","prepayId":"wx-prepay","nonceStr":"n1","timeStamp":"1700000000","sign":"s1"}""", "wxPayBack")
        AppDriver.runUntil(200) { false }
        assertEquals("com.tencent.mm", shadowOf(app).nextStartedActivity.component!!.packageName)
        assertEquals("wxPayBack", WechatPaySDK.methodName)
        // errCode -2 finishes the entry activity.
        assertTrue(weChatAnswers(-2).isFinishing)
        AppDriver.runUntil(200) { false }
        // No wxPayBack script may follow. The != true check also passes when nothing was
        // evaluated.
        assertTrue(web.lastEvaluatedJavascript?.contains("wxPayBack(") != true)
        weChatAnswers(0)
        AppDriver.runUntil(200) { false }
        // The success answer is wxPayBack('{...}') with code 1 and a success message.
        val result = JSONObject(web.lastEvaluatedJavascript!!.substringAfter("wxPayBack('").substringBeforeLast("')"))
        assertEquals(1, result.getInt("code"))
        assertEquals("支付成功", result.getString("msg"))
    }
}
