/*
 * Exercises SearchActivity end to end. The hot list shows dramas 7100001 to 7100010, and a query
 * matches by title or story. Tapping a result starts DramaDetail2Activity with that drama, and a
 * query with no match shows tv_empty. Emptying the box reveals the query history, newest first
 * without duplicates, until tv_clear wipes both the list and the stored sp.search_his value.
 */
package com.veltazo.mzhd.ui2

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.veltazo.mzhd.DramaKit.idle
import com.veltazo.mzhd.DramaKit.login
import com.veltazo.mzhd.DramaKit.tap
import com.veltazo.mzhd.R
import com.veltazo.mzhd.ui2.adapter.DramaSearchAdapter
import com.veltazo.mzhd.ui2.adapter.SearchHisAdapter
import com.veltazo.mzhd.ui2.adapter.SearchHotAdapter
import com.veltazo.mzhd.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Test
    fun searchFindsByTitleOrStoryKeepsTheQueriesAndOpensWhatIsTapped() {
        login()
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        idle()
        // This is an unchecked cast to whatever adapter type the caller names, so a wrong type
        // fails where the result is used.
        fun <T> list(id: Int) = a.findViewById<RecyclerView>(id).adapter as T
        // Sets the text and then taps tv_search, so the search does not depend on a keyboard
        // action.
        fun search(q: String) { a.findViewById<EditText>(R.id.et_search).setText(q); tap(a.findViewById(R.id.tv_search)) }
        assertEquals((7100001L..7100010L).toList(), list<SearchHotAdapter>(R.id.rv_hot).data.map { it.id })
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_his).visibility)

        search("重生")
        assertEquals(listOf(7100002L, 7100030L, 7100040L), list<DramaSearchAdapter>(R.id.rv_result).data.map { it!!.id })
        tap(a.findViewById<RecyclerView>(R.id.rv_result).findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals(DramaDetail2Activity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(7100030L, DramaDetail2Activity.outerDrama!!.id)
        search("没有这部剧")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_empty).visibility)
        // Searching 重生 again moves it back to the front of the history without adding a second
        // entry.
        search("重生")

        // Emptying the box is what brings back the history panel.
        a.findViewById<EditText>(R.id.et_search).setText("")
        idle()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_his).visibility)
        assertEquals(listOf("重生", "没有这部剧"), list<SearchHisAdapter>(R.id.rv_his).data)
        tap(a.findViewById(R.id.tv_clear))
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_his).visibility)
        assertEquals("", SpUtil.getString("sp.search_his"))
    }
}
