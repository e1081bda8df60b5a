/*
 * Runs a two-page ViewPager with a header of tabs, search, task and new-user icons, and like,
 * collect and share actions. Page 0 is the history/follow fragment and page 1 is the drama feed
 * fragment. Tab taps and swipes both write curIndex, and the page-change listener then calls
 * setTabStyle to restyle the header for the selected page. Most actions are passed to the host by
 * casting activity to MainWebViewAct. That activity calls back in through the public methods to
 * toggle icons, push follow-list JSON or reload history.
 */
package com.veltazo.mzhd.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.veltazo.mzhd.R
import com.veltazo.mzhd.base.BaseFragment
import com.veltazo.mzhd.ui.MainWebViewAct
import kotlinx.android.synthetic.main.fragment_drama.*

class DramaFragment : BaseFragment() {
    // Pages in pager order: index 0 is historyFragment and index 1 is drawFragment, matching the
    // curIndex values used in the when blocks and click handlers.
    private val fragments = mutableListOf<BaseFragment>()
    private val historyFragment = DramaHistoryFragment()
    private val drawFragment = DramaDrawFragment()
    // Once the user closes an icon, this flag makes showTaskIcon or showNewUser return early, so
    // the icon stays hidden for the life of this fragment instance.
    var isTaskClose = false
    var isNewUserClose = false
    // Starts at 1 so the recommend feed is the default page.
    var curIndex = 1

    override fun setLayoutId(): Int {
        return R.layout.fragment_drama
    }

    override fun initView() {
        ll_history.setOnClickListener {
            // Tapping the history tab while it is already selected does nothing.
            if (curIndex == 0) {
                return@setOnClickListener
            } else {
                curIndex = 0
                setJumpDetailStatus(true)
                vp_drama.setCurrentItem(curIndex)
            }
        }
        // Has no already-selected check, so a repeat tap still resets the feed's jump-detail flag
        // to false.
        ll_recommend.setOnClickListener {
            curIndex = 1
            setJumpDetailStatus(false)
            vp_drama.setCurrentItem(curIndex)
        }
        img_search.setOnClickListener {
            (activity as MainWebViewAct).gotoSearch()
        }
        rl_task.setOnClickListener {
            (activity as MainWebViewAct).gotoTask()
        }
        img_new_user.setOnClickListener {
            (activity as MainWebViewAct).clickNewUser()
        }
        // Like, collect and share act on the feed page's curDramaId. Any exception from the cast
        // or the call is swallowed, so a failure leaves the tap with no effect.
        tv_zan.setOnClickListener {
            try {
                (activity as MainWebViewAct).likeClick(drawFragment.curDramaId)
            } catch (e: Exception) {
            }
        }
        tv_collect.setOnClickListener {
            try {
                (activity as MainWebViewAct).collectClick(drawFragment.curDramaId)
            } catch (e: Exception) {

            }
        }
        tv_share.setOnClickListener {
            try {
                (activity as MainWebViewAct).share(drawFragment.curDramaId)
            } catch (e: Exception) {
            }
        }
        // Edit and exit swap visibility so only one shows; exiting goes through hideFollowEdit.
        tv_follow_edit.setOnClickListener {
            tv_follow_edit.visibility = View.GONE
            tv_follow_exit.visibility = View.VISIBLE
            historyFragment.enterEditFollow()
        }
        tv_follow_exit.setOnClickListener {
            hideFollowEdit()
        }
        img_task_close.setOnClickListener {
            isTaskClose = true
            hideTaskIcon()
        }
        img_newuser_close.setOnClickListener {
            isNewUserClose = true
            hideNewUser()
        }
    }

    override fun initData() {
        fragments.add(historyFragment)
        fragments.add(drawFragment)
        vp_drama.adapter = MyPagerAdapter(childFragmentManager)
        vp_drama.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            // Swipes and tab taps both end here, so header styling follows the actual page.
            override fun onPageSelected(position: Int) {
                curIndex = position
                setTabStyle()
            }
        })
        // ViewPager starts on item 0 by default, so this moves it to the feed.
        curIndex = 1
        vp_drama.setCurrentItem(curIndex)
    }

    // Updates only curIndex and the header; the pager itself is not moved.
    fun selectDramaTab() {
        curIndex = 1
        setTabStyle()
    }

    private fun setTabStyle() {
        when (curIndex) {
            // History page: hides the right icons and search, shows the edit button, sets the
            // feed's jump flag, then loads history and asks the activity for the floating drama
            // view.
            0 -> {
                tv_history.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.color_main
                    )
                )
                line_history.visibility = View.VISIBLE
                tv_recommend.setTextColor(Color.parseColor("#5C5C5C"))
                line_recommend.visibility = View.GONE
                ll_right_icon.visibility = View.GONE
                img_search.visibility = View.GONE
                tv_follow_edit.visibility = View.VISIBLE
                tv_follow_exit.visibility = View.GONE
                setJumpDetailStatus(true)
                try {
                    historyFragment.needRequest()
                    (requireActivity() as MainWebViewAct).setFloatDrama()
                } catch (e: Exception) {

                }
            }
            // Feed page: restores the icons, hides both edit buttons and leaves follow-edit mode.
            1 -> {
                tv_history.setTextColor(Color.WHITE)
                line_history.visibility = View.GONE
                tv_recommend.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.color_main
                    )
                )
                line_recommend.visibility = View.VISIBLE
                ll_right_icon.visibility = View.VISIBLE
                img_search.visibility = View.VISIBLE
                tv_follow_edit.visibility = View.GONE
                tv_follow_exit.visibility = View.GONE
                setJumpDetailStatus(false)
                historyFragment.exitEditFollow()
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    // The visibility hint is forwarded only to the feed page; super is not called.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        try {
            drawFragment.setUserVisibleHint(isVisibleToUser)
        } catch (e: Exception) {
        }
    }

    fun refreshHis() {
        try {
            historyFragment.reloadData()
        } catch (e: Exception) {
        }
    }

    // fm!! throws if the manager is null; initData passes childFragmentManager.
    private inner class MyPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }

        /**
         * Returns the same stored instances each time, so the fields always point at the pager's
         * pages.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }

    fun showTaskIcon() {
        if (isTaskClose) {
            return
        }
        rl_task.visibility = View.VISIBLE
    }

    fun hideTaskIcon() {
        rl_task.visibility = View.GONE
    }

    fun showNewUser() {
        if (isNewUserClose) {
            return
        }
        ll_new_user.visibility = View.VISIBLE
    }

    fun hideNewUser() {
        ll_new_user.visibility = View.GONE
    }

    // With no argument this sets the flag to true.
    fun setJumpDetailStatus(isDetail: Boolean = true) {
        try {
            drawFragment.isJumpDetail = isDetail
        } catch (e: Exception) {
        }
    }

    fun setFollowDramaList(listJson: String) {
        try {
            historyFragment.setFollowDramaList(listJson)
        } catch (e: Exception) {
        }
    }

    fun getLikeCollectStatus() {
        drawFragment.getLikeCollectStatus()
    }

    // After leaving edit mode, the edit button is shown again only on the history page.
    fun hideFollowEdit() {
        if (curIndex == 0) {
            tv_follow_edit.visibility = View.VISIBLE
        } else {
            tv_follow_edit.visibility = View.GONE
        }
        tv_follow_exit.visibility = View.GONE
        historyFragment.exitEditFollow()
    }

    // Moves the pager to page 0, and the page listener then updates curIndex and the header.
    fun gotoFollowList() {
        vp_drama.setCurrentItem(0)
    }
}
