/*
 * Tests the follow list page of the home fragment, reached by tapping ll_history and filled from
 * favourites stored through DramaKit. The main test opens a drama from the first row and deletes
 * every selected row in edit mode. It then shows the empty state after a refresh event with no
 * favourites, and checks that rows load 30 at a time. The second test checks that a guest's pull
 * to refresh stops the spinner.
 */
package com.veltazo.mzhd.ui2.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.core.DramaStore
import com.veltazo.mzhd.DramaKit.favorites
import com.veltazo.mzhd.DramaKit.idle
import com.veltazo.mzhd.DramaKit.login
import com.veltazo.mzhd.DramaKit.setFavorites
import com.veltazo.mzhd.DramaKit.tap
import com.veltazo.mzhd.R
import com.veltazo.mzhd.ui2.DramaDetail2Activity
import com.veltazo.mzhd.ui2.TabMainActivity
import com.veltazo.mzhd.ui2.adapter.DramaFollowAdapter
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DramaFollow2FragmentTest {
    @Test
    fun followListOpensADramaDeletesTheSelectedOnesAndPagesByThirty() {
        login()
        // 31 ids are one more than a page. The first load therefore holds 30 rows, and the 31st
        // arrives only with the next page.
        val ids = (DJXSdk.service() as DramaStore).ids().take(31)
        setFavorites(ids)
        val a = Robolectric.buildActivity(TabMainActivity::class.java).setup().get()
        idle()
        val home = a.homeFragment!!.requireView()
        tap(home.findViewById(R.id.ll_history))
        val rv = home.findViewById<RecyclerView>(R.id.rv_history)
        // The adapter is kept for the rest of the test; later refreshes are checked on this same
        // adapter's data.
        val adapter = rv.adapter as DramaFollowAdapter
        idle(100)
        tap(rv.findViewHolderForAdapterPosition(0)!!.itemView)
        assertEquals(DramaDetail2Activity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(ids[0], DramaDetail2Activity.outerDrama!!.id)

        tap(home.findViewById(R.id.tv_follow_edit))
        tap(home.findViewById(R.id.tv_select))
        assertEquals("取消全选", home.findViewById<TextView>(R.id.tv_select).text)
        tap(home.findViewById(R.id.tv_delete))
        // Select all and delete removes only the 30 loaded rows. ids[30], which was never loaded,
        // remains as the only favourite in both storage and the adapter.
        assertEquals(listOf(ids[30]), favorites())
        assertEquals(listOf(ids[30]), adapter.data.map { it!!.id })

        setFavorites(emptyList())
        // Code 401 with refresh_follow_list reloads from the stored favourites. With none stored,
        // the empty view shows and the edit button is hidden.
        EventBus.getDefault().post(MessageEvent(401, "refresh_follow_list"))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_empty).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tv_follow_edit).visibility)

        setFavorites(ids)
        EventBus.getDefault().post(MessageEvent(401, "refresh_follow_list"))
        assertEquals(30, adapter.data.size)
        idle(100)
        // Scrolling to position 30 reaches the end of the first page and loads the next one, after
        // which all 31 ids are present in their stored order.
        rv.scrollToPosition(30)
        idle()
        assertEquals(ids, adapter.data.map { it!!.id })
    }

    @Test
    fun aGuestsPullToRefreshEndsTheSpinner() {
        val a = Robolectric.buildActivity(TabMainActivity::class.java).setup().get()
        idle()
        val home = a.homeFragment!!.requireView()
        tap(home.findViewById(R.id.ll_history))
        val msp = home.findViewById<SwipeRefreshLayout>(R.id.msp_follow)
        msp.isRefreshing = true
        // SwipeRefreshLayout has no public getter for its listener. The private mListener field is
        // read by reflection so the refresh can be fired the way a pull would fire it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(msp) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertFalse(msp.isRefreshing)
    }
}
