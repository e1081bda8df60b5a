/*
 * Checks the page's sharePlatform bridge call. With the messaging package installed, platform "2"
 * sends a text share straight to that package and answers code 1. Platform "3" with only an image
 * answers code 3. Each answer is read back from the script the bridge evaluates on the WebView.
 */
package com.veltazo.mzhd.ui.webjs

import android.content.Intent
import android.content.pm.PackageInfo
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.ui.MyX5WebViewAct
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SharePlatformTest {
    @Test
    fun pageSharesToThePlatformItNamesAndHearsTheResult() {
        val app = RuntimeEnvironment.getApplication()
        // Registering this package record lets the share intent target the package directly.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val page = Robolectric.buildActivity(MyX5WebViewAct::class.java, Intent(app, MyX5WebViewAct::class.java).putExtra("wb_url", "https://h5.example/share")).setup().get()
        val web = shadowOf(page.webView!!.view as android.webkit.WebView)
        val bridge = web.getJavascriptInterface("tv91") as ZsInterface
        fun share(params: String): Int {
            bridge.sharePlatform(params, "shareBack")
            AppDriver.runUntil(200) { false }
            // The result JSON is the text between shareBack(' and the last ') of the evaluated
            // script.
            return JSONObject(web.lastEvaluatedJavascript!!.substringAfter("shareBack('").substringBeforeLast("')")).getInt("code")
        }
        assertEquals(1, share("""{"platform":"2","shareUrl":"https://h5.example/invite?u=9","shareTitle":"邀请","shareContent":"一起看剧","shareImg":"https://img.example/i.png"}"""))
        val sent = shadowOf(page).nextStartedActivity
        assertEquals("com.tencent.mm", sent.`package`)
        // The shared text is the content and the URL joined by a newline; neither the title nor
        // the image appears in it.
        assertEquals("一起看剧\nhttps://h5.example/invite?u=9", sent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(3, share("""{"platform":"3","shareImg":"https://img.example/i.png"}"""))
    }
}
