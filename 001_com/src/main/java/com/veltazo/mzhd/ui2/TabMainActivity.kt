/*
 * Hosts a bottom tab bar whose five radio buttons switch among three fragments stacked in one
 * container: a home fragment, a recommend fragment, and one web fragment shared by tabs 2, 3 and
 * 4. Those three tabs differ only by the URL written to the companion FirstUrl and the index
 * passed to tabJumpType. openFragment is the single switching path, used by the radio listener and
 * by EventBus events 303 and 305. It records curTabIndex, shows one fragment, hides the rest and
 * restyles the bar, which is dark only on home. The activity also registers a package-change
 * receiver, preloads ads when a user id exists, and exits only on two back presses within 2000 ms.
 */
package com.veltazo.mzhd.ui2

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.umeng.analytics.MobclickAgent
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.WEB_INVITE_URL
import com.veltazo.mzhd.WEB_MINE_URL
import com.veltazo.mzhd.WEB_TASK_URL
import com.veltazo.mzhd.advert.tobid.NewInterSigMobUtils
import com.veltazo.mzhd.advert.tobid.RewardSigMobUtils
import com.veltazo.mzhd.base.BaseActivity
import com.veltazo.mzhd.sdk.SuperRewardManager
import com.veltazo.mzhd.ui2.fragment.Drama2Fragment
import com.veltazo.mzhd.ui2.fragment.RecommendFragment
import com.veltazo.mzhd.ui2.fragment.WebFragment
import com.veltazo.mzhd.ui2.viewmodel.UserViewModel
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.toast
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TabMainActivity : BaseActivity() {

    /**
     * Kept in the companion, so it outlasts any one activity instance; openFragment overwrites it
     * on every switch to tab 2, 3 or 4.
     */
    companion object {
        //当前网页标签对应的URL
        var FirstUrl: String = WEB_INVITE_URL
    }

    private var mHandler = Handler(Looper.getMainLooper())
    /**
     * The same instance is registered in initReceiver and unregistered in onDestroy.
     */
    private val receiver: BroadcastReceiver = SuperRewardManager.getSuperRewardBroadcastReceiver()

    var webFragment: WebFragment? = null
    var homeFragment: Drama2Fragment? = null
    var recommendFragment: RecommendFragment? = null
    /**
     * A tab position from 0 to 4 that matches the child order in tabs_rg.
     */
    var curTabIndex = 0
    /**
     * Holds a RadioButton view id, not a position, because it is passed back to RadioGroup.check
     * to undo a refused tab.
     */
    var lastTabIndex = 0
    /**
     * Starts at 0, so the first back press always shows the toast, since the current time minus 0
     * is far above 2000.
     */
    private var exitTime = 0L
    var tags: Array<String> = arrayOf("home", "recommend", "web")

    override fun setLayoutId(): Int {
        return R.layout.act_tab_main
    }

    override fun initView() {
        setStatusBar(isfit = false, isdark = true)
        registerEventBus(this)
        // The task tab is shown only when the welfare flag is set and the channel name lacks "ks";
        // when GONE it still occupies child position 2.
        if (MyApp.needShowWelfare && !MyApp.instance!!.umChannelName.contains("ks")) {
            findViewById<RadioButton>(R.id.tab_task).visibility = View.VISIBLE
        } else {
            findViewById<RadioButton>(R.id.tab_task).visibility = View.GONE
        }
        // The fragments must exist before openFragment runs, because it dereferences them with !!.
        initFragment()
        openFragment(tabId = 0)
        // Seeds the undo target, so a refused login tab on first use falls back to home.
        lastTabIndex = R.id.tab_home
        if (AppUtils.getUserId().isNotEmpty()) {
            RewardSigMobUtils.getInstance()!!.preLoadReward(this)
            NewInterSigMobUtils.getInstance()!!.preLoad(this)
        }
    }

    override fun intData() {
        // Calling check(lastTabIndex) inside this listener fires it again with that id. For
        // example, a refused tab_mine while on recommend re-runs openFragment(1).
        findViewById<RadioGroup>(R.id.tabs_rg).setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.tab_home -> {
                    openFragment(tabId = 0)
                    lastTabIndex = id
                }
                R.id.tab_recommend -> {
                    // Sent on each switch away from home to a non-home tab, but not when returning
                    // to home.
                    EventBus.getDefault().post(MessageEvent(102, "no_show_inters"))
                    openFragment(tabId = 1)
                    lastTabIndex = id
                }
                R.id.tab_task -> {
                    if (!AppUtils.isLogin(this, true)) {
                        findViewById<RadioGroup>(R.id.tabs_rg).check(lastTabIndex)
                    } else {
                        EventBus.getDefault().post(MessageEvent(102, "no_show_inters"))
                        openFragment(tabId = 2)
                        lastTabIndex = id
                    }
                }
                R.id.tab_invite -> {
                    if (!AppUtils.isLogin(this, true)) {
                        findViewById<RadioGroup>(R.id.tabs_rg).check(lastTabIndex)
                    } else {
                        EventBus.getDefault().post(MessageEvent(102, "no_show_inters"))
                        openFragment(tabId = 3)
                        lastTabIndex = id
                    }
                }
                R.id.tab_mine -> {
                    if (!AppUtils.isLogin(this, true)) {
                        findViewById<RadioGroup>(R.id.tabs_rg).check(lastTabIndex)
                    } else {
                        EventBus.getDefault().post(MessageEvent(102, "no_show_inters"))
                        openFragment(tabId = 4)
                        lastTabIndex = id
                    }
                }
            }
        }
        // Tapping the overlay hides it; event 304 is the only code here that shows it again.
        findViewById<View>(R.id.view_bottom).setOnClickListener {
            findViewById<View>(R.id.view_bottom).visibility = View.GONE
        }
        initReceiver()
        UserViewModel().reportDeviceInfo(this)
    }

    /**
     * All three fragments are added up front into layout_content and afterwards only shown or
     * hidden, never replaced.
     */
    private fun initFragment() {
        homeFragment = Drama2Fragment()
        recommendFragment = RecommendFragment()
        webFragment = WebFragment()
        addFragment(webFragment!!, R.id.layout_content, tags[2])
        addFragment(recommendFragment!!, R.id.layout_content, tags[1])
        addFragment(homeFragment!!, R.id.layout_content, tags[0])
    }

    /**
     * A tabId outside 0 to 4 still sets curTabIndex and clears the home hint, but shows and hides
     * nothing.
     */
    private fun openFragment(tabId: Int) {
        curTabIndex = tabId
        when (tabId) {
            0 -> {
                showFragment(homeFragment!!)
                hideFragment(recommendFragment)
                hideFragment(webFragment)
                // The hint is true only while home is shown; the block at the end resets it for
                // every other tab.
                homeFragment!!.userVisibleHint = true
                setTabStyle(true, tabId)
            }
            1 -> {
                showFragment(recommendFragment!!)
                hideFragment(homeFragment)
                hideFragment(webFragment)
                setTabStyle(false, tabId)
            }
            2, 3, 4 -> {
                when (tabId) {
                    // FirstUrl is set before the shared fragment is shown and told the tab.
                    2 -> FirstUrl = WEB_TASK_URL
                    3 -> FirstUrl = WEB_INVITE_URL
                    4 -> FirstUrl = WEB_MINE_URL
                }
                showFragment(webFragment!!)
                hideFragment(recommendFragment)
                hideFragment(homeFragment)
                // Any exception from tabJumpType is dropped, so the bar is still restyled.
                try {
                    webFragment!!.tabJumpType(tabId)
                } catch (ignored: Exception) {
                }
                setTabStyle(false, tabId)
            }
        }
        if (tabId != 0) {
            try {
                homeFragment!!.userVisibleHint = false
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Walks every child of tabs_rg, casting each to RadioButton, and relies on child position
     * equalling tabId. For example, index 1 gives a white bar with only child 1 checked. Positions
     * 2 and 3 receive no icon here and keep their own.
     */
    private fun setTabStyle(isDark: Boolean = false, index: Int) {
        if (isDark) {
            findViewById<RadioGroup>(R.id.tabs_rg).setBackgroundResource(R.color.color_15120F)
            val length = findViewById<RadioGroup>(R.id.tabs_rg).childCount
            var i = 0
            if (length > 0) {
                do {
                    // The post-increment means i - 1 is the position of the child just fetched.
                    val childAt = findViewById<RadioGroup>(R.id.tabs_rg).getChildAt(i++) as RadioButton
                    childAt.setTextColor(AppCompatResources.getColorStateList(this, R.drawable.tab_text_dark))
                    childAt.isChecked = (i - 1 == index)
                    when (i - 1) {
                        0 -> setTopDrawable(childAt, R.drawable.tab_home_dark)
                        1 -> setTopDrawable(childAt, R.drawable.tab_recommend_dark)
                        4 -> setTopDrawable(childAt, R.drawable.tab_mine_dark)
                    }
                } while (i < length)
            }
        } else {
            findViewById<RadioGroup>(R.id.tabs_rg).setBackgroundResource(R.color.white)
            val length = findViewById<RadioGroup>(R.id.tabs_rg).childCount
            var i = 0
            if (length > 0) {
                do {
                    val childAt = findViewById<RadioGroup>(R.id.tabs_rg).getChildAt(i++) as RadioButton
                    childAt.setTextColor(AppCompatResources.getColorStateList(this, R.drawable.tab_text))
                    childAt.isChecked = (i - 1 == index)
                    when (i - 1) {
                        0 -> setTopDrawable(childAt, R.drawable.tab_home)
                        1 -> setTopDrawable(childAt, R.drawable.tab_recommend)
                        4 -> setTopDrawable(childAt, R.drawable.tab_mine)
                    }
                } while (i < length)
            }
        }
    }

    /**
     * Sets the top icon at its intrinsic size and clears the left, right and bottom drawables.
     */
    private fun setTopDrawable(rbButton: RadioButton, resId: Int) {
        rbButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, resId), null, null)
    }

    /**
     * Runs on the main thread. A null or non-numeric message in 303, 304 or 305 throws, and the
     * exception is swallowed, so the event does nothing. For example, 303 with "abc" leaves the
     * current tab unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(messageEvent: MessageEvent) {
        try {
            when (messageEvent.type) {
                301 -> {
                    // The bar is hidden only while a web tab is current; 302 shows it
                    // unconditionally.
                    if (curTabIndex == 2 || curTabIndex == 3 || curTabIndex == 4) {
                        findViewById<RadioGroup>(R.id.tabs_rg).visibility = View.GONE
                    }
                }
                302 -> {
                    findViewById<RadioGroup>(R.id.tabs_rg).visibility = View.VISIBLE
                }
                303 -> {
                    openFragment(messageEvent.message!!.toInt())
                }
                304 -> {
                    // Only message "1" while on tab 2, 3 or 4 shows the overlay; any other value
                    // hides it.
                    if (messageEvent.message!!.toInt() == 1) {
                        if (curTabIndex == 2 || curTabIndex == 3 || curTabIndex == 4) {
                            findViewById<View>(R.id.view_bottom).visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.view_bottom).visibility = View.GONE
                        }
                    } else {
                        findViewById<View>(R.id.view_bottom).visibility = View.GONE
                    }
                }
                305 -> {
                    // Switches to home first, then passes the parsed index to the home fragment.
                    openFragment(0)
                    homeFragment?.setSelectIndex(messageEvent.message!!.toInt())
                }
                306 -> {
                    RewardSigMobUtils.getInstance()!!.preLoadReward(this)
                }
            }
        } catch (ignored: Exception) {
        }
    }


    private fun initReceiver() {
        val tFilter = IntentFilter()
        tFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        tFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        tFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package add, replace and remove broadcasts carry a package: data URI, so the filter
        // matches them only with this scheme.
        tFilter.addDataScheme("package")
        registerReceiver(receiver, tFilter)
    }

    override fun onResume() {
        super.onResume()
        // Runs 800 ms after every resume on the main looper.
        mHandler.postDelayed({ SuperRewardManager.getInstance()!!.updateSuperState() }, 800)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is ignored here.
        try {
            unregisterReceiver(receiver)
        } catch (ignored: Exception) {
        }
    }

    override fun onBackPressed() {
        // A hidden tab bar, set by event 301 on web tabs, lets the web fragment consume back first
        // when onWebBack returns true.
        if (findViewById<RadioGroup>(R.id.tabs_rg).visibility == View.GONE) {
            if (webFragment != null && webFragment!!.onWebBack()) return
        }
        // Example: a press at 10000 ms shows the toast and exits at 11500 ms; a second press at
        // 12500 ms instead toasts again and resets the timer.
        if (System.currentTimeMillis() - exitTime > 2000) {
            toast("再按一次退出程序")
            exitTime = System.currentTimeMillis()
        } else {
            MobclickAgent.onKillProcess(applicationContext)
            finish()
            System.exit(0)
        }
    }
}
