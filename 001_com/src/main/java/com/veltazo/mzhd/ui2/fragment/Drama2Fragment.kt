/*
 * Runs a two-page drama home screen: a ViewPager whose page 0 is a DramaFollow2Fragment and page 1
 * a DramaDraw2Fragment, with tab headers, a search button, floating task and new-user icons and a
 * "last watched" card. curIndex tracks the selected page and drives setTabStyle, which restyles
 * the headers and toggles the follow edit and exit buttons. initView wires the click handlers, and
 * initData fills the page list, attaches the adapter and observers, selects page 1 and starts
 * setLastDrama. setLastDrama fetches the stored drama through DJXSdk, shows its info card after
 * one second, then collapses it into a floating play button five seconds later. EventBus events of
 * type 2001 and 2002 update the new-user icon and the follow edit buttons.
 */
package com.veltazo.mzhd.ui2.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.lxj.xpopup.XPopup
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.advert.tobid.RewardSigMobUtils
import com.veltazo.mzhd.base.BaseFragment
import com.veltazo.mzhd.base.BaseViewModelFragment
import com.veltazo.mzhd.ui.popup.NewUserPopup
import com.veltazo.mzhd.ui.popup.OnPopupListener
import com.veltazo.mzhd.ui.popup.RewardPopup
import com.veltazo.mzhd.ui2.DramaDetail2Activity
import com.veltazo.mzhd.ui2.SearchActivity
import com.veltazo.mzhd.ui2.viewmodel.UserViewModel
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.FastClickUtil
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import com.veltazo.mzhd.utils.loadImageRound
import com.veltazo.mzhd.utils.longToast
import com.veltazo.mzhd.utils.toast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

/**
 * Gets its UserViewModel through getViewModel, using the class returned by providerVMClass.
 */
class Drama2Fragment : BaseViewModelFragment<UserViewModel>() {

    /**
     * List order gives the page positions: index 0 is historyFragment and index 1 is drawFragment.
     * MyPagerAdapter reads this list, so initData adds both before it sets the adapter.
     */
    private val fragments: MutableList<BaseFragment> = ArrayList()
    private var historyFragment: DramaFollow2Fragment = DramaFollow2Fragment()
    private var drawFragment: DramaDraw2Fragment = DramaDraw2Fragment()
    /**
     * Starts at 1, the draw page. setTabStyle handles only 0 and 1, and any other value leaves the
     * header styling unchanged.
     */
    var curIndex = 1
    /**
     * Kept so the newUserRewardLD observer can add to this popup when the result is 21.
     */
    private var nuRewardPop: RewardPopup? = null
    /**
     * Kept so showNewUserPop can dismiss an open copy and the observer can dismiss it when the
     * result is 11.
     */
    private var newUserPop: NewUserPopup? = null
    /**
     * Set by setHomeDramaInfo and read by setFloatDrama and the float play button. hideFloat and a
     * tap on the float clear it.
     */
    var lastDramaInfo: DJXDrama? = null
    /**
     * Main-looper handler that runs the delayed steps of the last-drama card.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Set by event 2002 when the follow count is non-zero. It decides whether page 0 shows the
     * edit button.
     */
    private var needShowEdit = false
    /**
     * Once set, these close flags stay set: showTaskIcon and showNewUserIcon return early, while
     * the hide methods still work.
     */
    var isTaskClose = false
    var isNewUserClose = false

    override fun initView() {
        registerEventBus(this)
        if (MyApp.needShowNewUserIcon) {
            view!!.findViewById<RelativeLayout>(R.id.ll_new_user).visibility = View.VISIBLE
        } else {
            view!!.findViewById<RelativeLayout>(R.id.ll_new_user).visibility = View.GONE
        }

        // The task icon shows only when MyApp.needShowWelfare is true and the channel name does
        // not contain "ks".
        if (MyApp.needShowWelfare && !MyApp.instance!!.umChannelName.contains("ks")) {
            view!!.findViewById<RelativeLayout>(R.id.rl_task).visibility = View.VISIBLE
        } else {
            view!!.findViewById<RelativeLayout>(R.id.rl_task).visibility = View.GONE
        }

        view!!.findViewById<LinearLayout>(R.id.ll_history).setOnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@setOnClickListener
            }
            // A tap on the history tab while it is already selected does nothing. Otherwise
            // setting currentItem lets the page listener from initData update curIndex and the
            // header style.
            if (curIndex == 0) {
                return@setOnClickListener
            }
            curIndex = 0
            view!!.findViewById<ViewPager>(R.id.vp_drama).currentItem = curIndex
        }

        view!!.findViewById<LinearLayout>(R.id.ll_recommend).setOnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@setOnClickListener
            }
            curIndex = 1
            view!!.findViewById<ViewPager>(R.id.vp_drama).currentItem = curIndex
        }

        view!!.findViewById<ImageView>(R.id.img_search).setOnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@setOnClickListener
            }
            // isLogin is called with true here, and a false result stops the jump to search.
            if (!AppUtils.isLogin(requireActivity(), true)) {
                return@setOnClickListener
            }
            // Each path that opens another screen from this fragment first sets isJumpDetail on
            // the draw fragment.
            drawFragment?.isJumpDetail = true
            startActivity(Intent(requireContext(), SearchActivity::class.java))
        }

        view!!.findViewById<RelativeLayout>(R.id.rl_task).setOnClickListener {
            // Posts type 303 with message "2". This class's own event handler reacts only to 2001
            // and 2002.
            EventBus.getDefault().post(MessageEvent(303, "2"))
        }

        view!!.findViewById<ImageView>(R.id.img_new_user).setOnClickListener {
            showNewUserPop("2888")
        }

        // Edit mode swaps the edit button for the exit button and puts the history page into its
        // edit state. hideFollowEdit undoes this.
        view!!.findViewById<TextView>(R.id.tv_follow_edit).setOnClickListener {
            view!!.findViewById<TextView>(R.id.tv_follow_edit).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_follow_exit).visibility = View.VISIBLE
            historyFragment.enterEditFollow()
        }

        view!!.findViewById<TextView>(R.id.tv_follow_exit).setOnClickListener {
            hideFollowEdit()
        }

        view!!.findViewById<ImageView>(R.id.img_task_close).setOnClickListener {
            isTaskClose = true
            hideTaskIcon()
        }

        view!!.findViewById<ImageView>(R.id.img_newuser_close).setOnClickListener {
            isNewUserClose = true
            hideNewUserIcon()
        }

        // Opens the detail screen with lastDramaInfo passed through the static outerDrama field,
        // under request code 1001. The float is hidden and lastDramaInfo cleared even when no
        // drama was set, and exceptions are swallowed.
        view!!.findViewById<ImageView>(R.id.img_float_play).setOnClickListener {
            try {
                if (lastDramaInfo != null) {
                    drawFragment?.isJumpDetail = true
                    DramaDetail2Activity.outerDrama = lastDramaInfo
                    startActivityForResult(
                            Intent(requireContext(), DramaDetail2Activity::class.java),
                            1001
                    )
                }
                view!!.findViewById<RelativeLayout>(R.id.rl_last_drama).visibility = View.GONE
            } catch (_: Exception) {
            }
            lastDramaInfo = null
        }

        view!!.findViewById<ImageView>(R.id.img_float_close).setOnClickListener {
            hideFloat()
        }

        // A logged-in user sees the new-user icon only when the stored "sp.user_is_new" flag is
        // true. A logged-out user always sees it, unless isNewUserClose is set.
        if (AppUtils.isLogin(requireActivity())) {
            val isNew = SpUtil.getBoolean("sp.user_is_new")!!
            if (isNew) {
                showNewUserIcon()
            } else {
                hideNewUserIcon()
            }
        } else {
            showNewUserIcon()
        }
    }

    override fun providerVMClass(): Class<UserViewModel> = UserViewModel::class.java

    override fun initData() {
        fragments.add(historyFragment)
        fragments.add(drawFragment)
        view!!.findViewById<ViewPager>(R.id.vp_drama).adapter =
            MyPagerAdapter(childFragmentManager)
        // This listener is where curIndex follows both swipes and tab taps, and it reapplies the
        // header style for the new page.
        view!!.findViewById<ViewPager>(R.id.vp_drama).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                curIndex = position
                setTabStyle()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Empty messages are ignored, so an empty string in toastLD shows nothing.
        getViewModel().toastLD.observe(requireActivity()) {
            if (it.isNotEmpty()) {
                toast(requireContext(), it)
            }
        }
        // Every result first dismisses the progress dialog. A result of 11 closes the new-user
        // popup and opens the reward popup, so it needs showNewUserPop to have run. A result of 21
        // adds to the reward popup, so it needs showUserRewardPop to have run. 12, 13, 22 and 23
        // show a long failure toast, and any other value does nothing more.
        getViewModel().newUserRewardLD.observe(requireActivity()) {
            dismissProgressDialog()
            if (it != null && it == 11) {
                newUserPop!!.dismiss()
                showUserRewardPop("2888")
            } else if (it != null && it == 21) {
                nuRewardPop!!.addRewardNum("2888")
            } else if (it == 12 || it == 13 || it == 22 || it == 23) {
                longToast(requireContext(), "获取奖励失败，请重新尝试!")
            }
        }

        // Opens on the draw page, which matches the starting value of curIndex.
        curIndex = 1
        view!!.findViewById<ViewPager>(R.id.vp_drama).currentItem = curIndex

        // Starts the last-drama card flow once the pager is in place.
        setLastDrama()
    }

    /**
     * Public way to switch pages. If the index is already current it returns at once. Otherwise
     * the page listener restyles the tabs.
     */
    fun setSelectIndex(index: Int) {
        if (index == curIndex) {
            return
        }

        curIndex = index
        view!!.findViewById<ViewPager>(R.id.vp_drama).currentItem = curIndex
    }

    /**
     * Page 1 highlights the recommend header, shows search, hides both edit buttons, ends history
     * edit mode and marks the draw page visible. Page 0 highlights history, hides search, shows
     * the edit button only when needShowEdit is true, and sets isJumpDetail on the draw page.
     */
    private fun setTabStyle() {
        Log.e("****", "切换$curIndex")
        when (curIndex) {
            1 -> {
                view!!.findViewById<TextView>(R.id.tv_history).setTextColor(Color.WHITE)
                view!!.findViewById<View>(R.id.line_history).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_recommend)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.color_main))
                view!!.findViewById<View>(R.id.line_recommend).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.img_search).visibility = View.VISIBLE

                view!!.findViewById<TextView>(R.id.tv_follow_edit).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_follow_exit).visibility = View.GONE
                historyFragment?.exitEditFollow()

                // Only the page-1 branch sends a visibility hint to the draw page. The page-0
                // branch sends none.
                drawFragment?.setUserVisibleHint(true)
            }
            0 -> {
                view!!.findViewById<TextView>(R.id.tv_history)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.color_main))
                view!!.findViewById<View>(R.id.line_history).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_recommend)
                    .setTextColor(Color.parseColor("#5C5C5C"))
                view!!.findViewById<View>(R.id.line_recommend).visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.img_search).visibility = View.GONE
                if (needShowEdit) {
                    view!!.findViewById<TextView>(R.id.tv_follow_edit).visibility = View.VISIBLE
                }
                view!!.findViewById<TextView>(R.id.tv_follow_exit).visibility = View.GONE
                try {
                    drawFragment?.isJumpDetail = true
                } catch (_: Exception) {
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun setLayoutId(): Int = R.layout.fragment_drama_home

    /**
     * Passes this fragment's visibility on to the draw page, but only while page 1 is current.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        try {
            if (drawFragment != null && curIndex == 1) {
                drawFragment?.setUserVisibleHint(isVisibleToUser)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Does nothing once the close button has set isTaskClose.
     */
    fun showTaskIcon() {
        if (isTaskClose) return
        view!!.findViewById<RelativeLayout>(R.id.rl_task).visibility =
            View.VISIBLE
    }

    fun hideTaskIcon() {
        view!!.findViewById<RelativeLayout>(R.id.rl_task).visibility =
            View.GONE
    }

    /**
     * Does nothing once the close button has set isNewUserClose.
     */
    fun showNewUserIcon() {
        if (isNewUserClose) return
        view!!.findViewById<RelativeLayout>(R.id.ll_new_user).visibility =
            View.VISIBLE
    }

    fun hideNewUserIcon() {
        view!!.findViewById<RelativeLayout>(R.id.ll_new_user).visibility =
            View.GONE
    }

    /**
     * Leaves edit mode. On page 0 the edit button comes back only if follows exist, on any other
     * page it stays hidden, and the exit button is always hidden.
     */
    fun hideFollowEdit() {
        if (curIndex == 0) {
            if (needShowEdit) {
                view!!.findViewById<TextView>(R.id.tv_follow_edit).visibility = View.VISIBLE
            }
        } else {
            view!!.findViewById<TextView>(R.id.tv_follow_edit).visibility = View.GONE
        }
        view!!.findViewById<TextView>(R.id.tv_follow_exit).visibility = View.GONE
        historyFragment?.exitEditFollow()
    }

    /**
     * Runs only when the user is logged in (no prompt), a last drama id is stored and the SDK has
     * started. The stored id string must parse as a Long, for example "12345" becomes
     * listOf(12345L).
     */
    fun setLastDrama() {
        val activity = requireActivity()
        if (!AppUtils.isLogin(activity, false)) return
        if (SpUtil.getString("sp.drama.last.id").toString().isEmpty()) return
        if (DJXSdk.isStartSuccess()) {
            DJXSdk.service().requestDrama(
                listOf(SpUtil.getString("sp.drama.last.id").toString().toLong()),
                object : IDJXService.IDJXDramaCallback {
                    override fun onSuccess(dataList: MutableList<out DJXDrama>?, info: MutableMap<String, Any>?) {

                        // Only the first returned drama is used. onError is empty, so a failed
                        // request leaves the card hidden.
                        if (!dataList.isNullOrEmpty()) {
                            val dramaInfo = dataList.firstOrNull()
                            if (dramaInfo != null) {
                                setHomeDramaInfo(dramaInfo)
                            }
                        }

                    }

                    override fun onError(code: Int, msg: String?) {
                    }
                })
        }
    }

    /**
     * Everything here runs one second after the call. A non-null drama fills and shows the info
     * card, then hides it and calls setFloatDrama five seconds later. A call at t=0 shows the card
     * at about 1 s and switches to the float at about 6 s. A null drama or any exception hides the
     * card.
     */
    fun setHomeDramaInfo(djxDrama: DJXDrama?) {
        mHandler.postDelayed({
            try {
                if (djxDrama != null) {
                    lastDramaInfo = djxDrama
                    loadImageRound(
                        view!!.findViewById<ImageView>(R.id.img_home_cover),
                        djxDrama.coverImage, 2
                    )
                    view!!.findViewById<TextView>(R.id.tv_home_title).text = djxDrama.title
                    view!!.findViewById<TextView>(R.id.tv_home_index).text =
                        "上次看到第" + djxDrama.index + "集"
                    view!!.findViewById<RelativeLayout>(R.id.rl_drama_info).visibility =
                        View.VISIBLE
                    // A tap on the card opens the detail screen with enterFrom set to
                    // DRAMA_HISTORY and hides the card.
                    view!!.findViewById<LinearLayout>(R.id.ll_jump_pre).setOnClickListener {
                        try {
                            drawFragment?.isJumpDetail = true
                            DramaDetail2Activity.outerDrama = djxDrama
                            DramaDetail2Activity.enterFrom =
                                DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DRAMA_HISTORY
                            startActivityForResult(
                                Intent(
                                    requireContext(),
                                    DramaDetail2Activity::class.java
                                ), 1001
                            )
                            view!!.findViewById<RelativeLayout>(R.id.rl_drama_info).visibility =
                                View.GONE
                        } catch (_: Exception) {
                        }
                    }
                    view!!.findViewById<ImageView>(R.id.img_home_close).setOnClickListener {
                        view!!.findViewById<RelativeLayout>(R.id.rl_drama_info).visibility =
                            View.GONE
                    }
                    // Uses view?. so that nothing runs if the view is gone by the time the
                    // five-second step fires.
                    mHandler.postDelayed({
                        view?.findViewById<RelativeLayout>(R.id.rl_drama_info)?.visibility =
                            View.GONE
                        setFloatDrama()
                    }, 5000)
                } else {
                    view!!.findViewById<RelativeLayout>(R.id.rl_drama_info).visibility =
                        View.GONE
                }
            } catch (e: Exception) {
                view?.findViewById<RelativeLayout>(R.id.rl_drama_info)?.visibility =
                    View.GONE
            }
        }, 1000)
    }

    /**
     * Hides the info card and shows the floating cover only when lastDramaInfo is set. If the
     * float is already visible it returns early and does not reload the image.
     */
    fun setFloatDrama() {
        try {
            view!!.findViewById<RelativeLayout>(R.id.rl_drama_info).visibility = View.GONE
            if (lastDramaInfo != null) {
                if (view!!.findViewById<RelativeLayout>(R.id.rl_last_drama).visibility == View.VISIBLE) {
                    return
                }
                loadImageRound(view!!.findViewById(R.id.img_float_cover), lastDramaInfo!!.coverImage, 5)
                view!!.findViewById<RelativeLayout>(R.id.rl_last_drama).visibility =
                    View.VISIBLE
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Clearing lastDramaInfo means a later setFloatDrama, such as the pending five-second step,
     * will not bring the float back.
     */
    fun hideFloat() {
        try {
            view!!.findViewById<RelativeLayout>(R.id.rl_drama_info).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.rl_last_drama).visibility =
                View.GONE
            lastDramaInfo = null
        } catch (_: Exception) {
        }
    }

    /**
     * Dismisses any copy already showing before creating a new one. The popup cannot be closed by
     * the back key or an outside touch. Its next action needs login and then shows a reward ad
     * through NewUserRewardListener, which is bound to this fragment.
     */
    fun showNewUserPop(amount: String) {
        if (newUserPop != null && newUserPop!!.isShow) {
            newUserPop!!.dismiss()
        }

        newUserPop = NewUserPopup(requireActivity(), amount)
        newUserPop!!.setPopupListener(object : OnPopupListener {
            override fun onClose() {

            }

            override fun onNext() {
                if (AppUtils.isLogin(requireActivity(), true)) {
                    drawFragment?.isJumpDetail = true
                    RewardSigMobUtils.getInstance()!!.showAdvert(
                            requireActivity(), AppUtils.getUserId(),
                            "REWARD_PLACEMENT_ID", 0, null, "",
                            NewUserRewardListener(this@Drama2Fragment)
                    )
                }
            }

        })
        XPopup.Builder(requireContext()).dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .asCustom(newUserPop)
            .show()
    }

    /**
     * Like showNewUserPop, it builds a popup that only its own buttons can close. Here the next
     * action shows a reward ad through UserRewardListener, with no login check.
     */
    fun showUserRewardPop(amount: String) {
        nuRewardPop = RewardPopup(requireContext(), amount, 1)
        nuRewardPop!!.setPopupListener(object : OnPopupListener {
            // Closing refreshes the user info through the view model and shows a success toast.
            override fun onClose() {
                try {
                    getViewModel().getUserInfo()
                    toast(requireContext(), "新人奖励领取成功！")
                } catch (_: Exception) {
                }
            }

            override fun onNext() {
                drawFragment?.isJumpDetail = true
                RewardSigMobUtils.getInstance()!!.showAdvert(
                        requireActivity(), AppUtils.getUserId(),
                        "REWARD_PLACEMENT_ID", 0, null, "",
                        UserRewardListener(this@Drama2Fragment)
                )
            }

        })
        XPopup.Builder(requireContext()).dismissOnBackPressed(false).dismissOnTouchOutside(false)
            .asCustom(nuRewardPop).show()
    }

    /**
     * Runs on the main thread. Exceptions are swallowed, so a 2002 message that is not a number,
     * or a missing view, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(messageEvent: MessageEvent) {
        try {
            when (messageEvent.type) {
                2001 -> {
                    // This read defaults to true, so a missing flag shows the icon. initView reads
                    // the same key with no default.
                    val isNew = SpUtil.getBoolean("sp.user_is_new", true)!!
                    if (isNew) {
                        showNewUserIcon()
                    } else {
                        hideNewUserIcon()
                    }
                }

                2002 -> {
                    // The message carries a follow count. "0" clears needShowEdit and hides both
                    // buttons. "3" sets needShowEdit and shows the edit button only if page 0 is
                    // current.
                    val followNum = messageEvent.message.toString().toInt()
                    if (followNum == 0) {
                        needShowEdit = false
                        view!!.findViewById<TextView>(R.id.tv_follow_edit).visibility =
                            View.GONE
                        view!!.findViewById<TextView>(R.id.tv_follow_exit).visibility =
                            View.GONE
                    } else {
                        needShowEdit = true
                        if (curIndex == 0) {
                            view!!.findViewById<TextView>(R.id.tv_follow_edit).visibility =
                                View.VISIBLE
                        }
                        view!!.findViewById<TextView>(R.id.tv_follow_exit).visibility =
                            View.GONE
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Serves pages straight from the fragments list, so the page count is the list size and each
     * page title is empty.
     */
    private inner class MyPagerAdapter(fm: FragmentManager?) :
        FragmentPagerAdapter(fm!!) {
        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }
}
