/*
 * Tests the recommend tab. It covers the category TabLayout, the header card of each category page
 * with follow and play actions, the list under the card that loads more dramas on scroll, and the
 * search entry. Category pages are reached through recommendFragment.fragments by tab index.
 * Favourites are cleared first, so the follow tap leaves exactly one id.
 */
package com.veltazo.mzhd.ui2.fragment

import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.veltazo.mzhd.DramaKit.favorites
import com.veltazo.mzhd.DramaKit.idle
import com.veltazo.mzhd.DramaKit.login
import com.veltazo.mzhd.DramaKit.setFavorites
import com.veltazo.mzhd.DramaKit.tap
import com.veltazo.mzhd.R
import com.veltazo.mzhd.ui2.DramaDetail2Activity
import com.veltazo.mzhd.ui2.SearchActivity
import com.veltazo.mzhd.ui2.TabMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecommendFragmentTest {
    @Test
    fun categoryTabsListTheirDramasUnderAHeaderCardToFollowAndOpenThem() {
        login()
        setFavorites(emptyList())
        val a = Robolectric.buildActivity(TabMainActivity::class.java).setup().get()
        tap(a.findViewById<RadioButton>(R.id.tab_recommend))
        val rec = a.recommendFragment!!
        val tabs = rec.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // There are seven category tabs in this fixed order; the later part of the test uses the
        // third one, index 2.
        assertEquals(listOf("精选", "都市", "古装", "甜宠", "逆袭", "悬疑", "家庭"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val top = rec.fragments[0].requireView()
        assertEquals("闪婚后，豪门老公藏不住了", top.findViewById<TextView>(R.id.tv_top_title).text)
        assertEquals("12.86万人在追", top.findViewById<TextView>(R.id.tv_top_follow).text)
        tap(top.findViewById(R.id.img_top_follow))
        assertTrue(top.findViewById<android.view.View>(R.id.img_top_follow).isSelected)
        assertEquals(listOf(7100001L), favorites())

        val list = rec.fragments[0].adapter
        // The first drama, 7100001, fills the header card, so the list starts at 7100002. It holds
        // 14 items at first and 29 after scrolling to the last row loads more.
        assertEquals((7100002L..7100015L).toList(), list.data.map { it.id })
        idle(100)
        top.findViewById<RecyclerView>(R.id.rv_dram_list).scrollToPosition(list.itemCount - 1)
        idle()
        assertEquals((7100002L..7100030L).toList(), list.data.map { it.id })

        // Selecting the third tab and idling creates that page's fragment before its view is read.
        tabs.getTabAt(2)!!.select()
        idle()
        val ancient = rec.fragments[2]
        assertEquals("重生之我在古代当女将", ancient.requireView().findViewById<TextView>(R.id.tv_top_title).text)
        // Every listed drama on the third tab has a type equal to that tab's label. Its header
        // play button opens drama 7100002.
        assertTrue(ancient.adapter.data.all { it.type == "古装" })
        tap(ancient.requireView().findViewById(R.id.tv_top_play))
        assertEquals(DramaDetail2Activity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(7100002L, DramaDetail2Activity.outerDrama!!.id)

        tap(rec.requireView().findViewById(R.id.ll_search))
        assertEquals(SearchActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
