/*
 * Drives the splash, scheme-entry and guide screens under Robolectric against the shared
 * TestBackend, and checks where each launch path ends up. Each test builds an activity, then lets
 * AppDriver.runUntil pump the main looper until a condition holds. Results are read from shadows:
 * the next started activity, the latest alert dialog's message, or MyApp's static fields. The
 * backend and MyApp persist across tests, so setUp clears the failure switch and tearDown puts
 * back the config keys that tests change. Config has to be set before launch, because the splash
 * asks the init endpoint for it while starting up.
 */
package com.veltazo.mzhd.ui

import android.content.Intent
import android.provider.Settings
import android.widget.FrameLayout
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.ui2.TabMainActivity
import com.veltazo.mzhd.utils.AppManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class SplashActTest {
    /**
     * This is a process-wide server, so its config map and failing flag carry over from one test
     * to the next unless reset.
     */
    private val backend = TestBackend.server
    /**
     * This is a getter so it is read again on each access, since Robolectric creates a new
     * application for every test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() { backend.failing = false }
    @After fun tearDown() { backend.config["newcomer"] = "1"; backend.config["drama_banner_interval"] = 120 }

    /**
     * The package's real launcher intent gives the activity the same action and category as a
     * home-screen tap. isTaskRoot is set on the shadow before setup(), because the running-task
     * check acts during creation: a non-root launch is already finishing when setup returns.
     */
    private fun launch(taskRoot: Boolean = true): SplashAct {
        val controller = Robolectric.buildActivity(SplashAct::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        shadowOf(controller.get()).setIsTaskRoot(taskRoot)
        return controller.setup().get()
    }

    /**
     * This returns null while no alert dialog exists or the dialog has no message, so polling
     * predicates can compare its result directly.
     */
    private fun dialogMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    @Test
    fun configLandsInMyAppThenSplashAdShowsAndClosesIntoMainOnce() {
        // With newcomer "0" the new-user icon is expected off. A negative banner interval is
        // expected to land in MyApp as 0, as the assertions below check.
        backend.config["newcomer"] = "0"
        backend.config["drama_draw_interval"] = 5
        backend.config["drama_banner_interval"] = -1
        val splash = launch()
        // This waits until the splash finishes itself; by then the config has been copied into
        // MyApp and an ad view is attached to splash_container.
        assertTrue(AppDriver.runUntil { splash.isFinishing })
        assertFalse(MyApp.needShowNewUserIcon)
        assertTrue(MyApp.needShowWelfare)
        assertEquals(5, MyApp.dramaDrawInterval)
        assertEquals(0, MyApp.dramaBannerInterval)
        assertTrue(splash.findViewById<FrameLayout>(R.id.splash_container).childCount > 0)
        // nextStartedActivity pops the intent from the shadow's queue, so the following null check
        // shows that TabMainActivity was started exactly once.
        assertEquals(TabMainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertTrue(backend.requestsTo("/api/open/serve/init").isNotEmpty())
    }

    @Test
    fun failedConfigAsksToCheckTheNetworkAndFinishes() {
        // With failing set, every backend request fails, so no config arrives and the network
        // dialog appears in place of the ad.
        backend.failing = true
        val splash = launch()
        assertTrue(AppDriver.runUntil { dialogMessage() == "请检查网络是否正常" })
        // -1 is DialogInterface.BUTTON_POSITIVE. Clicking it finishes the splash without starting
        // any next screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick()
        assertTrue(AppDriver.runUntil { splash.isFinishing })
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun deviceChecksBlockWithTheirDialog() {
        // Turning ADB_ENABLED on triggers the USB-debugging dialog. It is switched off again
        // before the second launch so that only the emulator check can block that one.
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        val usb = launch()
        assertTrue(AppDriver.runUntil { dialogMessage()?.startsWith("检查到您的手机打开了USB调试") == true })
        assertNull(shadowOf(usb).nextStartedActivity)
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 0)
        // This build fingerprint is what makes the second launch show the emulator dialog and
        // start nothing.
        ShadowBuild.setFingerprint("generic/sdk/generic:14/test-keys")
        val emulator = launch()
        assertTrue(AppDriver.runUntil { dialogMessage() == "请不要使用模拟器" })
        assertNull(shadowOf(emulator).nextStartedActivity)
    }

    @Test
    fun adClickGoesToMainOnResume() {
        val controller = Robolectric.buildActivity(SplashAct::class.java).setup()
        // Setting mForceGoMain and then cycling pause and resume reproduces coming back from an ad
        // click; the resume is what starts the main screen.
        controller.get().mForceGoMain = true
        controller.pause().resume()
        // A predicate that never holds turns runUntil into a fixed 500 ms wait for the posted
        // navigation.
        AppDriver.runUntil(500) { false }
        assertEquals(TabMainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun launcherIntentIntoARunningTaskOnlyFinishes() {
        // When the launcher intent lands in a task that already has a root, setup alone leaves the
        // activity finishing, with no looper time needed.
        val splash = launch(taskRoot = false)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun schemeOpensSplashInANewTaskWhenAlone() {
        // Emptying AppManager's activity stack makes the scheme screen treat itself as the only
        // open screen, so it opens SplashAct in a new task and finishes.
        AppManager.getAppManager()!!.GetActivityStack()?.clear()
        val scheme = Robolectric.buildActivity(SchemeSplashAct::class.java, Intent(Intent.ACTION_VIEW)).setup().get()
        val next = shadowOf(scheme).nextStartedActivity
        assertEquals(SplashAct::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(scheme.isFinishing)
    }

    @Test
    fun guidePagesEndInEnterToMain() {
        ShadowChoreographer.setPaused(true) // frames only as time passes: animations other screens left running must not run the clock
        val guide = Robolectric.buildActivity(SplashBannerAct::class.java).setup().get()
        val banner = guide.findViewById<com.youth.banner.Banner<*, *>>(R.id.splash_banner)
        // This jumps to banner page index 4 with a smooth scroll; the enter button is expected to
        // be shown on that page.
        banner.setCurrentItem(4, true)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000)) // less than the banner's 3 s autoplay
        val enter = guide.findViewById<android.widget.TextView>(R.id.tv_enter)
        assertEquals(android.view.View.VISIBLE, enter.visibility)
        enter.performClick()
        assertEquals(TabMainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
    }
}
