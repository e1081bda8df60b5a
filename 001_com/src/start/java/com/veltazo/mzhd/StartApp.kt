package com.veltazo.mzhd

import android.app.Activity
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import backend.MzhdBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: launches the app as its launcher does, with the backend stand-in running on this machine, lets the splash
 * run its course and prints what each screen shows; the last screen is saved as target/start.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val backend = MzhdBackend.startForApp()
        println("backend stand-in on ${backend.url()}")
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen: Activity? = null
        while (intent != null) {
            val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            screen = activity
            AppDriver.runUntil(3000) { shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing }
            AppDriver.runUntil(1000) { false }
            println("== ${activityClass.simpleName}: ${AppDriver.visibleTexts(activity)}")
            intent = shadowOf(activity).nextStartedActivity
            if (intent != null) println("   -> ${intent.component?.shortClassName}")
        }
        backend.requests.forEach { println("   backend got ${it.method} ${it.path}") }
        AppDriver.savePng(screen!!, File("target/start.png"))
        println("last screen saved as target/start.png")
        backend.stop()
    }
}
