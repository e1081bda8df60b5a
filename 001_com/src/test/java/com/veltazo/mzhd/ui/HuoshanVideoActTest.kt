/*
 * Checks HuoshanVideoAct when DPSdk is marked as not started through its private sStarted field:
 * the activity shows a failure toast and finishes. Once DPSdk has started, the activity shows its
 * feed and moves to the next item on the next button. On back it returns to the first item, and a
 * second back finishes it.
 */
package com.veltazo.mzhd.ui

import android.os.Looper
import com.bytedance.sdk.dp.DPSdk
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HuoshanVideoActTest {
    @Test
    fun feedWhenStartedElseInitToastAndFinish() {
        DPSdk::class.java.getDeclaredField("sStarted").apply { isAccessible = true }.setBoolean(null, false)
        val early = Robolectric.buildActivity(HuoshanVideoAct::class.java).setup().get()
        assertEquals("短视频初始化失败，请重试！", ShadowToast.getTextOfLatestToast())
        // By this point DPSdk reports started, which the second launch relies on.
        assertTrue(early.isFinishing && DPSdk.isStartSuccess())

        val a = Robolectric.buildActivity(HuoshanVideoAct::class.java).setup().get()
        AppDriver.runUntil(300) { false }
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.container) != null)
        // An item's text is recognised by a line break followed by @.
        val first = AppDriver.visibleTexts(a).first { it.contains("\n@") }
        a.window.decorView.findViewWithText("下一个 ›").performClick()
        assertFalse(AppDriver.visibleTexts(a).contains(first))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        a.onBackPressed()
        assertTrue(AppDriver.visibleTexts(a).contains(first) && !a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    private fun android.view.View.findViewWithText(text: String): android.view.View {
        val out = ArrayList<android.view.View>()
        findViewsWithText(out, text, android.view.View.FIND_VIEWS_WITH_TEXT)
        // Throws NoSuchElementException when no view has the text.
        return out.first()
    }
}
