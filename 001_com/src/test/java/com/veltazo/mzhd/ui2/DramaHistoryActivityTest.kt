/*
 * Checks DramaHistoryActivity against sixteen dramas recorded through the SDK's DramaStore as
 * watched up to episode 2. The first page shows the fifteen most recent, newest first, and
 * scrolling loads the sixteenth. The first row's follow button adds that drama to favorites.
 * Tapping the row starts DramaDetail2Activity with the drama and DRAMA_HISTORY set in its static
 * fields, and the back button finishes the activity.
 */
package com.veltazo.mzhd.ui2

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.core.DramaStore
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams.DJXDramaEnterFrom
import com.veltazo.mzhd.DramaKit.favorites
import com.veltazo.mzhd.DramaKit.idle
import com.veltazo.mzhd.DramaKit.login
import com.veltazo.mzhd.DramaKit.setFavorites
import com.veltazo.mzhd.DramaKit.tap
import com.veltazo.mzhd.R
import com.veltazo.mzhd.adapter.HistoryAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DramaHistoryActivityTest {
    @Test
    fun historyListsTheLatestFifteenLoadsMoreFollowsAndOpensADrama() {
        login()
        setFavorites(emptyList())
        // Sixteen ids is one more than a page, so the oldest, 7100024, only appears after loading
        // more.
        val watched = (7100024L..7100039L).toList()
        watched.forEach { (DJXSdk.service() as DramaStore).recordWatch(it, 2) }
        val a = Robolectric.buildActivity(DramaHistoryActivity::class.java).setup().get()
        idle(100)
        val rv = a.findViewById<RecyclerView>(R.id.rv_history)
        val adapter = rv.adapter as HistoryAdapter
        // Records are made in ascending id order, so the newest-first page is the reversed list
        // cut to 15.
        assertEquals(watched.reversed().take(15), adapter.data.map { it.id })
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("观看到第2集", row.findViewById<TextView>(R.id.tv_cur_index).text)
        tap(row.findViewById(R.id.tv_follow))
        assertEquals("已追剧", row.findViewById<TextView>(R.id.tv_follow).text)
        assertEquals(listOf(7100039L), favorites())
        tap(row)
        assertEquals(DramaDetail2Activity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(7100039L to DJXDramaEnterFrom.DRAMA_HISTORY, DramaDetail2Activity.outerDrama!!.id to DramaDetail2Activity.enterFrom)
        // Scrolling to position 15 asks for the next page, and idle lets it arrive before the
        // check.
        rv.scrollToPosition(15)
        idle()
        assertEquals(7100024L, adapter.data[15].id)
        tap(a.findViewById(R.id.img_back))
        assertTrue(a.isFinishing)
    }
}
