/*
 * Calls ZsInterface.showRewardAd from a TabMainActivity page with the WindMillAd stub loading or
 * failing. PageScripts captures the quickCallJs answer the page receives. On success the test also
 * checks the popHint toast and the detail report the backend received under this test's login
 * token.
 */
package com.veltazo.mzhd.advert.tobid

import com.velrilio.sdk.WindMillAd
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.PageScripts
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.ui.webjs.WebViewModel
import com.veltazo.mzhd.ui.webjs.ZsInterface
import com.veltazo.mzhd.ui2.TabMainActivity
import com.veltazo.mzhd.view.x5.X5WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageScripts::class])
class RewardSigMobUtilsTest {
    private val backend = TestBackend.server
    /**
     * Only requests sent with this test's token count, since the backend is shared by the sandbox.
     */
    private fun reports(path: String, token: String) = backend.requestsTo(path).filter { it.headers["tv-token"] == token }.map { it.body }

    @After fun tearDown() { WindMillAd.setStubLoadFails(false) }

    @Test
    fun h5RewardAdShowsItsHintAndAnswersThePageWithTheReward() {
        val token = TestBackend.login()
        val main = Robolectric.buildActivity(TabMainActivity::class.java).setup().get()
        val page = ZsInterface(main, X5WebView(main), WebViewModel())
        // popHint becomes the toast text, and code_id chooses which reward placement is loaded and
        // reported.
        page.showRewardAd("""{"userId":"u1","type":0,"code_id":"${SigMobAdConstants.SM_Reward_Code}","popHint":"看完领奖励"}""", "onReward")
        assertTrue(AppDriver.runUntil { PageScripts.to("onReward").isNotEmpty() })
        assertEquals("看完领奖励", ShadowToast.getTextOfLatestToast())
        // A finished reward answers the page with code 1 and data "0".
        assertEquals("""javascript:onReward('{"code":1,"data":"0","msg":"激励广告观看完成"}')""", PageScripts.to("onReward").single())
        assertTrue(AppDriver.runUntil { reports("/api/ad/report/detail", token).isNotEmpty() })
        // The detail report is sent under ad_type 1 with the code_id passed in from the page.
        assertTrue(reports("/api/ad/report/detail", token).single().let { it.contains("\"ad_type\":1") && it.contains("\"code_id\":\"${SigMobAdConstants.SM_Reward_Code}\"") })
    }

    @Test
    fun failedLoadAnswersThePageWithTheError() {
        TestBackend.login()
        val main = Robolectric.buildActivity(TabMainActivity::class.java).setup().get()
        // The failing stub makes the load fail whatever code_id the page passes.
        WindMillAd.setStubLoadFails(true)
        ZsInterface(main, X5WebView(main), WebViewModel()).showRewardAd("""{"code_id":"other-code"}""", "onFail")
        assertTrue(AppDriver.runUntil { PageScripts.to("onFail").isNotEmpty() })
        // A failed load answers the page with code 2, the load error's code as data, and the error
        // message.
        assertEquals("""javascript:onFail('{"code":2,"data":"600100","msg":"ad load failed"}')""", PageScripts.to("onFail").single())
    }
}
