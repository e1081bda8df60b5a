/*
 * Robolectric tests drive TabMainActivity through its real view tree and the shared TestBackend
 * server. Each test builds a fresh activity with open(), then acts through tab clicks, EventBus
 * MessageEvents or back presses. It then checks which tagged fragment is visible, which activity
 * was started next, or what requests the backend recorded. The click and post helpers wait after
 * acting so fragment transactions and posted work finish before the assertions run. Login state
 * comes from TestBackend.login or the stored token, and MyApp flags are set before the activity is
 * built so its setup reads them.
 */
package com.veltazo.mzhd.ui2

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.WEB_MINE_URL
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TabMainActivityTest {
    private val backend = TestBackend.server

    private fun open(): TabMainActivity = Robolectric.buildActivity(TabMainActivity::class.java).setup().get()
    private fun TabMainActivity.tab(id: Int) = findViewById<RadioButton>(id)
    /**
     * A fragment counts as shown when the one with this tag exists and is not hidden. The !! makes
     * the test fail outright if that tag was never added to the fragment manager.
     */
    private fun TabMainActivity.shown(tag: String) = supportFragmentManager.findFragmentByTag(tag)!!.isHidden.not()
    /**
     * The click goes through the RadioButton's own listener. The wait that follows has a condition
     * that is constantly false, so it cannot end early and queued work gets its full 200 to run.
     */
    private fun TabMainActivity.click(id: Int) { tab(id).performClick(); AppDriver.runUntil(200) { false } }
    private fun post(type: Int, message: String) { EventBus.getDefault().post(MessageEvent(type, message)); AppDriver.runUntil(200) { false } }

    @Test
    fun tabsOpenTheirPagesAndWebTabsAskForLoginFirst() {
        val main = open()
        assertTrue(main.shown("home"))
        main.click(R.id.tab_recommend)
        assertTrue(main.shown("recommend"))
        // Before login, the web-backed mine tab starts LoginActivity instead of switching. The
        // previously checked recommend tab stays checked and its page stays visible.
        main.click(R.id.tab_mine)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.tab(R.id.tab_recommend).isChecked)
        assertTrue(main.shown("recommend"))
        TestBackend.login()
        main.click(R.id.tab_mine)
        assertTrue(main.shown("web"))
        // The URL given to the web page is kept in the static FirstUrl, so it can be compared
        // without reaching into the fragment.
        assertEquals(WEB_MINE_URL, TabMainActivity.FirstUrl)
    }

    @Test
    fun taskTabShownOnlyWithWelfareOutsideKsChannels() {
        // Each open() builds a new activity, so changes made between calls take effect on the next
        // build. Welfare on with the default channel shows the task tab, and the ks_01 channel
        // hides it. Welfare off hides it even on the official channel.
        MyApp.needShowWelfare = true
        assertEquals(View.VISIBLE, open().tab(R.id.tab_task).visibility)
        MyApp.instance!!.umChannelName = "ks_01"
        assertEquals(View.GONE, open().tab(R.id.tab_task).visibility)
        MyApp.instance!!.umChannelName = "official"
        MyApp.needShowWelfare = false
        assertEquals(View.GONE, open().tab(R.id.tab_task).visibility)
    }

    @Test
    fun eventCodesDriveTheTabBar() {
        TestBackend.login()
        val main = open()
        val tabs = main.findViewById<RadioGroup>(R.id.tabs_rg)
        // On the home page, code 301 leaves the bar visible. After 303 with message 3 has switched
        // to the web page, the same code hides it, and 302 shows it again.
        post(301, "")
        assertEquals(View.VISIBLE, tabs.visibility)
        post(303, "3")
        assertTrue(main.shown("web"))
        post(301, "")
        assertEquals(View.GONE, tabs.visibility)
        // Code 304 with message 1 shows the bottom view and with message 2 hides it.
        post(304, "1")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.view_bottom).visibility)
        post(304, "2")
        assertEquals(View.GONE, main.findViewById<View>(R.id.view_bottom).visibility)
        post(302, "")
        assertEquals(View.VISIBLE, tabs.visibility)
        // Code 305 with message 0 both shows the home fragment and checks the home radio button,
        // so the bar and the page stay in step.
        post(305, "0")
        assertTrue(main.shown("home"))
        assertTrue(main.tab(R.id.tab_home).isChecked)
    }

    @Test
    fun firstBackAsksToPressAgain() {
        val main = open()
        // One back press only shows the press-again toast and leaves the activity running; the
        // second press is not exercised here.
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
    }

    @Test
    fun deviceIsReportedForTheUserAndAStaleTokenLogsOut() {
        val token = TestBackend.login()
        open()
        // The device report must carry the logged-in user's token in tv-token and is_emulator 0 in
        // its JSON body. The wait ends once such a request has reached the backend.
        assertTrue(AppDriver.runUntil { backend.requestsTo("/api/user/device/android").any { it.headers["tv-token"] == token && it.body.contains("\"is_emulator\":0") } })
        // Replacing the stored token with one the backend does not know makes the next build start
        // LoginActivity. It also leaves getToken returning an empty string.
        SpUtil.put("sp.user.access_token", "stale-token")
        val main = open()
        assertTrue(AppDriver.runUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name })
        assertEquals("", AppUtils.getToken())
    }

    @Test
    fun packageChangesAreWatchedForTheSuperReward() {
        open()
        val receivers = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
        // Registration is checked on the application's receiver list. It needs a filter with
        // ACTION_PACKAGE_ADDED and the package data scheme, which matches package install
        // broadcasts.
        assertTrue(receivers.any { it.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED) && it.intentFilter.hasDataScheme("package") })
    }
}
