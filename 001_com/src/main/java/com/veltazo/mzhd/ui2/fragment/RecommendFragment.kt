/*
 * Shows the DJX SDK's drama categories as tabs over a ViewPager, one DramaListFragment per
 * category, plus a search entry. The SDK reports categories through getCategoryList;
 * setViewPageList then rebuilds the pages, the adapter and the tab views from them. fragments and
 * titles are parallel lists, so fragments[i] is always built from titles[i]. Swipe refresh and
 * EventBus type 101 both go through the refresh path, which reloads the existing pages when there
 * are any and only fetches categories when there are none. Type 401 asks the visible page to
 * update its follow status.
 */
package com.veltazo.mzhd.ui2.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.google.android.material.tabs.TabLayout
import com.veltazo.mzhd.R
import com.veltazo.mzhd.base.BaseFragment
import com.veltazo.mzhd.ui2.SearchActivity
import com.veltazo.mzhd.utils.FastClickUtil
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import com.veltazo.mzhd.view.MySwipeRefreshLayout
import kotlinx.android.synthetic.main.fragment_recommend.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecommendFragment : BaseFragment() {

    /**
     * Replaced by a new list on each rebuild; MyPagerAdapter reads it live for the count and the
     * pages.
     */
    var fragments: ArrayList<DramaListFragment> = ArrayList()
    /**
     * After a fetch this is the SDK's list with a fixed title inserted at index 0, so 2 categories
     * give 3 titles and 3 pages.
     */
    var titles: ArrayList<String> = ArrayList()

    override fun setLayoutId(): Int {
        return R.layout.fragment_recommend
    }

    override fun initView() {
        registerEventBus(this)
        // Once pages exist, a pull reloads them in place instead of fetching categories again.
        sr_recommend.setOnRefreshListener {
            getCategoryList(true)
        }
    }

    override fun initData() {
        // If the SDK has not started, nothing loads here; pages appear only after a later refresh
        // or event 101 finds it ready.
        if (DJXSdk.isStartSuccess()) {
            getCategoryList(true)
        }
        ll_search.setOnClickListener {
            // A repeated tap within the fast-click window is ignored, so only one SearchActivity
            // is opened.
            if (FastClickUtil.isFastClick()) return@setOnClickListener
            startActivity(Intent(requireContext(), SearchActivity::class.java))
        }
    }

    /**
     * With isRefresh true, existing pages are reloaded, or the method calls itself with false when
     * there are none yet; with false it always asks the SDK for the category list.
     */
    private fun getCategoryList(isRefresh: Boolean) {
        if (isRefresh) {
            try {
                // With 3 pages, reloadData runs 3 times. The spinner is cleared on a fixed 800 ms
                // timer, not when the reloads finish.
                if (fragments != null && fragments.size > 0) {
                    for (i in 0 until fragments.size) {
                        fragments[i].reloadData()
                    }
                    Handler(Looper.getMainLooper()).postDelayed({
                        sr_recommend.isRefreshing = false
                    }, 800)
                } else {
                    getCategoryList(false)
                }
            } catch (e: Exception) {
            }
        } else {
            // On error only the spinner stops; the existing titles and pages stay as they were.
            DJXSdk.service().requestDramaCategoryList(object : IDJXService.IDJXDramaCategoryCallback {
                override fun onError(code: Int, msg: String) {
                    sr_recommend.isRefreshing = false
                }

                override fun onSuccess(dramaCategoryList: MutableList<String>) {
                    try {
                        // Because the SDK's own list is kept and the fixed title is inserted at 0,
                        // every category shifts one position right. Any exception in this block is
                        // swallowed.
                        titles = dramaCategoryList as ArrayList<String>
                        titles?.add(0, "精选")
                        setViewPageList()
                        sr_recommend.isRefreshing = false
                    } catch (e: java.lang.Exception) {

                    }
                }
            })
        }
    }

    private fun setViewPageList() {
        try {
            // A fresh list drops the old page instances, and the adapter is then replaced with one
            // that reads the new list.
            fragments = ArrayList()
            for (i in 0..titles.size - 1) {
                fragments.add(DramaListFragment.newInstance(titles[i]))
            }
            // childFragmentManager is used because the pages are nested inside this fragment.
            vp_dram.adapter = MyPagerAdapter(childFragmentManager)
            // This creates one tab per adapter page before the loop below gives each tab its
            // custom view.
            tabLayout.setupWithViewPager(vp_dram)
            // The listener reads tv_tab_title from each tab's custom view, so it relies on the
            // loop below having set one. It fires only on later changes, so the first tab's style
            // is set by the loop.
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val tv_tab_title = tab!!.customView!!.findViewById<TextView>(R.id.tv_tab_title)
                    tv_tab_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    tv_tab_title.setTextColor(Color.WHITE)
                    tv_tab_title.setBackgroundResource(R.drawable.bg_tab_title)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    val tv_tab_title = tab!!.customView!!.findViewById<TextView>(R.id.tv_tab_title)
                    tv_tab_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    tv_tab_title.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_685B4C))
                    tv_tab_title.setBackgroundResource(R.color.transparent)
                }

                override fun onTabReselected(p0: TabLayout.Tab?) {
                }

            })
            // Index 0 gets the selected style (16sp, white, bg_tab_title) because the pager opens
            // on the first page; every other tab gets 14sp, color_685B4C and a transparent
            // background.
            for (i in 0..titles.size - 1) {
                val tab = tabLayout.getTabAt(i)
                tab!!.setCustomView(R.layout.cs_recommend_tab)
                val tv_tab_title = tab.customView?.findViewById<TextView>(R.id.tv_tab_title)
                tv_tab_title!!.text = titles[i]
                if (i == 0) {
                    tv_tab_title.setTextColor(Color.WHITE)
                    tv_tab_title?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    tv_tab_title.setBackgroundResource(R.drawable.bg_tab_title)
                } else {
                    tv_tab_title.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_685B4C
                        )
                    )
                    tv_tab_title?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    tv_tab_title.setBackgroundResource(R.color.transparent)
                }
            }
        } catch (e: Exception) {
            // A failure part-way through is only logged, so tabs styled before the failure keep
            // their look.
            e.printStackTrace()
        }
    }

    /**
     * Both counts and items come from the outer fragment's current lists, so a rebuild that
     * replaces fragments changes what this adapter returns.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }

    /**
     * This runs on the main thread because it touches views and fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(messageEvent: MessageEvent) {
        try {
            when (messageEvent.type) {
                // 101: reload the drama lists; 401: follow status changed
                101 -> getCategoryList(true)
                // vp_dram.currentItem indexes fragments; with no pages the lookup throws and the
                // catch below ignores it.
                401 -> {
                    fragments[vp_dram.currentItem].refreshHeaderFollowStatus()
                }
            }
        } catch (e: Exception) {
        }
    }
}
