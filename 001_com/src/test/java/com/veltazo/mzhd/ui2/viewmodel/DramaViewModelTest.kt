/*
 * Checks that setDramaZanNumber writes large like counts with the 万 or 亿 unit and two decimals,
 * while drama 1 shows the plain 点赞 label.
 */
package com.veltazo.mzhd.ui2.viewmodel

import android.widget.TextView
import com.veltazo.mzhd.DramaKit.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DramaViewModelTest {
    @Test
    fun likeCountIsThirtyPerFollowerInWanOrYi() {
        idle()
        val tv = TextView(RuntimeEnvironment.getApplication())
        assertEquals(listOf("385.80万", "1.05亿", "点赞"), listOf(7100001, 7100012, 1).map { DramaViewModel().setDramaZanNumber(it, tv); tv.text.toString() })
    }
}
