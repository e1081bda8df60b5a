/*
 * Launches SplashAct from the launcher intent against the WindMillAd stub. It checks that the
 * splash ad is placed in splash_container, or that it fails. In both cases the test checks that
 * the splash activity finishes and starts TabMainActivity.
 */
package com.veltazo.mzhd.advert.tobid

import android.widget.FrameLayout
import com.velrilio.sdk.WindMillAd
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.R
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.ui.SplashAct
import com.veltazo.mzhd.ui2.TabMainActivity
import com.veltazo.mzhd.utils.AppManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashSigMobUtilsTest {
    /**
     * Read each time it is used, so it always gives the current sandbox's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After fun tearDown() { WindMillAd.setStubLoadFails(false) }

    /**
     * Clears the backend's failing flag and the app's activity stack so earlier tests leave no
     * activities behind. It then marks the splash activity as task root before setup runs its
     * lifecycle.
     */
    private fun launch(): SplashAct {
        TestBackend.server.failing = false
        AppManager.getAppManager()!!.GetActivityStack()?.clear()
        val controller = Robolectric.buildActivity(SplashAct::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        shadowOf(controller.get()).setIsTaskRoot(true)
        return controller.setup().get()
    }

    @Test
    fun splashAdInTheContainerTakesAClickThenClosesIntoMain() {
        val splash = launch()
        val container = splash.findViewById<FrameLayout>(R.id.splash_container)
        assertTrue(AppDriver.runUntil { container.childCount > 0 })
        container.getChildAt(0).performClick()
        // Clicking the ad sets mForceGoMain, and the splash activity then finishes into main.
        assertTrue(splash.mForceGoMain)
        assertTrue(AppDriver.runUntil { splash.isFinishing })
        assertEquals(TabMainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedSplashLoadGoesOnToMain() {
        WindMillAd.setStubLoadFails(true)
        val splash = launch()
        assertTrue(AppDriver.runUntil { splash.isFinishing })
        // After a failed load the container is left empty, and the flow goes on to main anyway.
        assertEquals(0, splash.findViewById<FrameLayout>(R.id.splash_container).childCount)
        assertEquals(TabMainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
