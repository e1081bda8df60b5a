/*
 * Tests VisibilityLayout inside a real activity window. A 200 by 200 layout is added to a content
 * FrameLayout after the window is marked visible. The main looper is then advanced in 100 ms steps
 * so the layout's repeated checks can run and report through its listeners.
 */
package com.fl.saas.common.widget

import android.app.Activity
import android.os.Looper
import android.view.ViewRootImpl
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VisibilityLayoutTest {
    private lateinit var parent: FrameLayout
    private lateinit var layout: VisibilityLayout
    private val seen = mutableListOf<Boolean>()

    /**
     * Each poll moves the main looper clock forward by 100 ms and runs the tasks that fall due in
     * that time.
     */
    private fun poll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Before
    fun attach() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        parent = FrameLayout(activity)
        activity.setContentView(parent)
        shadowOf(Looper.getMainLooper()).idle()
        (parent.rootView.parent as ViewRootImpl).dispatchAppVisibility(true) // the window is shown
        layout = VisibilityLayout(activity)
        layout.setOnVisibilityChanged { seen += it }
        parent.addView(layout, FrameLayout.LayoutParams(200, 200))
        poll()
    }

    @Test
    fun reportsVisibilityWhileOnScreen() {
        assertEquals(true, seen.last())
    }

    @Test
    fun visibleMeansMoreThan70PercentOfTheArea() {
        // Shifting the layout up 50 px leaves 150 of its 200 px on screen, which is 75 percent and
        // is reported visible.
        layout.translationY = -50f
        poll()
        assertEquals(true, seen.last())
        // At -70 only 130 px, 65 percent, stays on screen, so it is reported not visible.
        layout.translationY = -70f
        poll()
        assertEquals(false, seen.last())
    }

    @Test
    fun validVisibilityPredicateIsDroppedOnceItHolds() {
        val heights = mutableListOf<Int>()
        layout.translationY = -100f
        // The predicate returns true only at full height. Half the layout starts off screen, so
        // the first height it sees is 100.
        layout.setOnValidVisibility { heights += it.height; it.height == 200 }
        poll()
        layout.translationY = 0f
        poll()
        poll()
        assertEquals(100, heights.first())
        // Once the predicate has returned true it is not called again, so 200 appears only once
        // across the later polls.
        assertEquals(1, heights.count { it == 200 })
    }

    @Test
    fun stopsWhenRemoved() {
        // After the layout is removed, further polls are expected to report nothing.
        parent.removeView(layout)
        seen.clear()
        poll()
        poll()
        assertEquals(listOf<Boolean>(), seen)
    }
}
