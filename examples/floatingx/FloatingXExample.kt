/*
 * Sets up an activity, stores it as MyApp.curActivity and prints the decor view's child count
 * before and after FloatingManager shows and hides its ad view.
 */
package floatingx

import android.app.Activity
import android.view.ViewGroup
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.sdk.FloatingManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** FloatingManager's caller: shows the ad floating view on the current activity, then hides it. */
@RunWith(RobolectricTestRunner::class)
class FloatingXExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set before showing, because showAdFloating() is given no activity.
        MyApp.curActivity = activity
        val decor = activity.window.decorView as ViewGroup
        println("decor children before: ${decor.childCount}")
        FloatingManager.showAdFloating()
        // If the count grew, the last decor child is the view that show added.
        println("after show: ${decor.childCount}, floating view ${decor.getChildAt(decor.childCount - 1)}")
        FloatingManager.dissAdFloating()
        println("after hide: ${decor.childCount}")
    }
}
