/*
 * Checks that the VIP unlock popup reports its two buttons to the listener in click order: tv_vip
 * as onNext and img_close as onClose. The popup is shown through XPopup on a live MainActivity, so
 * its views are inflated before they are clicked.
 */
package com.veltazo.mzhd.ui.popup

import android.view.View
import com.lxj.xpopup.XPopup
import com.veltazo.mzhd.MainActivity
import com.veltazo.mzhd.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DramaUnlockVipPopTest {
    @Test
    fun vipAndCloseReachTheListener() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pop = DramaUnlockVipPop(a)
        val calls = mutableListOf<String>()
        pop.setPopupListener(object : OnPopupListener {
            override fun onNext() { calls.add("next") }
            override fun onClose() { calls.add("close") }
        })
        XPopup.Builder(a).asCustom(pop).show()
        pop.findViewById<View>(R.id.tv_vip).performClick()
        pop.findViewById<View>(R.id.img_close).performClick()
        assertEquals(listOf("next", "close"), calls)
    }
}
