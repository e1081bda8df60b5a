/*
 * Builds SplashAct through setup with Robolectric and checks that its splash_container FrameLayout
 * is found. That shows the launcher layout and its ids resolve from the app's resources under
 * test.
 */
package com.veltazo.mzhd

import android.widget.FrameLayout
import com.veltazo.mzhd.ui.SplashAct
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherActivityInflatesItsLayoutFromTheResourceApk() {
        val activity = Robolectric.buildActivity(SplashAct::class.java).setup().get()
        assertNotNull(activity.findViewById<FrameLayout>(R.id.splash_container))
    }
}
