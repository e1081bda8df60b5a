/*
 * Drives NewInterSigMobUtils and CsjUtils.showToBidInters against the stubbed WindMillAd SDK and
 * the per-sandbox TestBackend. Each test logs in a new user first. The test then shows an
 * interstitial, or has it fail, and reads the ecpm and detail reports that the backend received
 * under that user's token. The stub's load failure and the VIP flag are process-wide, so they are
 * reset after each test.
 */
package com.veltazo.mzhd.advert.tobid

import android.app.Activity
import android.view.ViewGroup
import com.velrilio.sdk.WindMillAd
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.advert.CsjUtils
import com.veltazo.mzhd.advert.OnInterListener
import com.veltazo.mzhd.ui2.TabMainActivity
import com.veltazo.mzhd.utils.SpUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewInterSigMobUtilsTest {
    private val backend = TestBackend.server
    /**
     * The backend is shared by every test in the sandbox, and each login creates a new user.
     * Filtering on the tv-token header keeps only this test's reports.
     */
    private fun reports(path: String, token: String) = backend.requestsTo(path).filter { it.headers["tv-token"] == token }.map { it.body }

    @After fun tearDown() { WindMillAd.setStubLoadFails(false); SpUtil.put("sp.is.vip", false) }

    @Test
    fun preloadedInterstitialPlaysThenReportsEcpmAndTheClickedDetail() {
        val token = TestBackend.login()
        val main = Robolectric.buildActivity(TabMainActivity::class.java).setup().get()
        val decor = main.window.decorView as ViewGroup
        // The interstitial is detected as an extra child of the decor view, counted from this
        // number.
        val views = decor.childCount
        CsjUtils.showToBidInters(main)
        assertTrue(AppDriver.runUntil { decor.childCount > views })
        // The ad's view is the first child added after the ones counted before.
        decor.getChildAt(views).performClick()
        assertTrue(AppDriver.runUntil { reports("/api/ad/report/detail", token).isNotEmpty() })
        // Once the detail report arrives, the ad's view has been removed again.
        assertEquals(views, decor.childCount)
        assertTrue(reports("/api/ad/report/ecpm", token).single().contains("\"rit_id\":\"${SigMobAdConstants.SM_NewInter_Code}\""))
        val detail = reports("/api/ad/report/detail", token).single()
        // The detail report must carry ad_type 4, a click, and an ecpm of "0".
        assertTrue(detail, detail.contains("\"ad_type\":4") && detail.contains("\"is_click\":1") && detail.contains("\"ecpm\":\"0\""))
    }

    @Test
    fun vipUsersGetNoInterstitial() {
        TestBackend.login()
        val main = Robolectric.buildActivity(TabMainActivity::class.java).setup().get()
        SpUtil.put("sp.is.vip", true)
        val views = (main.window.decorView as ViewGroup).childCount
        CsjUtils.showToBidInters(main)
        // The condition never holds, so this is only a 700 ms wait for an ad that should not
        // appear.
        AppDriver.runUntil(700) { false }
        assertEquals(views, (main.window.decorView as ViewGroup).childCount)
    }

    @Test
    fun theGivenCodeIdIsLoadedAndShownAndFailedLoadsReachTheListener() {
        val token = TestBackend.login()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val heard = mutableListOf<String>()
        val listener = object : OnInterListener {
            override fun onShow(ecpm: String) { heard.add("show $ecpm") }
            override fun onClose() { heard.add("close") }
            override fun onError() { heard.add("error") }
        }
        // Preloading while the stub fails leaves nothing preloaded, so the later call has to load
        // "inter-code" itself.
        WindMillAd.setStubLoadFails(true)
        NewInterSigMobUtils.getInstance().preLoad(activity)
        AppDriver.runUntil(200) { false }
        WindMillAd.setStubLoadFails(false)
        NewInterSigMobUtils.getInstance().loadExpressAd(activity, "inter-code", listener)
        assertTrue(AppDriver.runUntil { reports("/api/ad/report/detail", token).isNotEmpty() })
        // The listener hears a show with ecpm "0" and then a close, in that order.
        assertEquals(listOf("show 0", "close"), heard)
        assertTrue(reports("/api/ad/report/ecpm", token).single().contains("\"rit_id\":\"inter-code\""))
        assertTrue(reports("/api/ad/report/detail", token).single().contains("\"code_id\":\"inter-code\""))
        // With loads failing again, the third thing the listener hears must be the error.
        WindMillAd.setStubLoadFails(true)
        NewInterSigMobUtils.getInstance().loadExpressAd(activity, "inter-code", listener)
        assertTrue(AppDriver.runUntil { heard.size == 3 })
        assertEquals("error", heard[2])
    }
}
