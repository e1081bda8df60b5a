/*
 * Shows the ad float on the activity held in MyApp.curActivity and expects it as one ImageView
 * child of that window's decor view. It is added once even when shown twice, and it is gone after
 * dissAdFloating.
 */
package com.veltazo.mzhd.sdk

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import com.veltazo.mzhd.MyApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FloatingManagerTest {
    @Test
    fun showPutsOneFloatingViewOnTheCurrentActivityAndHideRemovesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MyApp.curActivity = activity
        val decor = activity.window.decorView as ViewGroup
        val before = decor.childCount
        FloatingManager.showAdFloating()
        // A second show must not add another view.
        FloatingManager.showAdFloating()
        assertEquals(before + 1, decor.childCount)
        assertTrue(decor.getChildAt(before) is ImageView)
        FloatingManager.dissAdFloating()
        assertEquals(before, decor.childCount)
    }
}
