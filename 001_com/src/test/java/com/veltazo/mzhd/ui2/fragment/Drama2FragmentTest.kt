/*
 * Tests the home feed fragment hosted by TabMainActivity. Its header moves a ViewPager between the
 * history and follow page (item 0) and the recommend feed (item 1). Search and task shortcuts
 * route by login and welfare state, the follow list edit mode and newcomer banner react to
 * EventBus codes, and a last-watched card collapses on a timer. Every test builds the activity
 * through home(), which idles once so the fragment view exists before v() looks up ids in it.
 * Login, favourites, the drama store and SpUtil keys are set before building so the fragment reads
 * them during setup.
 */
package com.veltazo.mzhd.ui2.fragment

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.core.DramaStore
import com.veltazo.mzhd.DramaKit.idle
import com.veltazo.mzhd.DramaKit.login
import com.veltazo.mzhd.DramaKit.setFavorites
import com.veltazo.mzhd.DramaKit.tap
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.utils.AppUtils
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import com.veltazo.mzhd.R
import com.veltazo.mzhd.ui2.DramaDetail2Activity
import com.veltazo.mzhd.ui2.LoginActivity
import com.veltazo.mzhd.ui2.SearchActivity
import com.veltazo.mzhd.ui2.TabMainActivity
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Drama2FragmentTest {
    private fun home(): TabMainActivity {
        val a = Robolectric.buildActivity(TabMainActivity::class.java).setup().get()
        idle()
        return a
    }

    /**
     * v() searches only the home fragment's own view. Views in popups added to the window are
     * found through the decor view instead.
     */
    private fun TabMainActivity.v(id: Int): View = homeFragment!!.requireView().findViewById(id)

    @Test
    fun opensOnTheFeedAndItsHeaderSwitchesPagesSearchesAndOpensTheTaskTab() {
        login()
        MyApp.needShowWelfare = true
        val a = home()
        val pager = a.v(R.id.vp_drama) as ViewPager
        // The feed opens on item 1. On item 0 the search icon is gone, and the recommend header
        // returns the pager to item 1.
        assertEquals(1, pager.currentItem)
        tap(a.v(R.id.ll_history))
        assertEquals(0, pager.currentItem)
        assertEquals(View.GONE, a.v(R.id.img_search).visibility)
        tap(a.v(R.id.ll_recommend))
        assertEquals(1, pager.currentItem)
        tap(a.v(R.id.img_search))
        assertEquals(SearchActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Tapping the task entry moves the activity's own tab index to 2. The task tab exists
        // because needShowWelfare was set before building.
        tap(a.v(R.id.rl_task))
        assertEquals(2, a.curTabIndex)
    }

    @Test
    fun searchAsksAGuestToLogIn() {
        val a = home()
        tap(a.v(R.id.img_search))
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun followListEditButtonsFollowTheListAndTheUsersNewcomerState() {
        login()
        // Two favourites are stored so the follow page has rows and therefore offers the edit
        // button.
        setFavorites(listOf(7100001L, 7100002L))
        val a = home()
        tap(a.v(R.id.ll_history))
        assertEquals(View.VISIBLE, a.v(R.id.tv_follow_edit).visibility)
        // Edit mode swaps the edit button for the exit button and shows the bottom edit bar; exit
        // reverses both.
        tap(a.v(R.id.tv_follow_edit))
        assertEquals(View.VISIBLE, a.v(R.id.tv_follow_exit).visibility)
        assertEquals(View.VISIBLE, a.v(R.id.ll_edit).visibility)
        tap(a.v(R.id.tv_follow_exit))
        assertEquals(View.GONE, a.v(R.id.ll_edit).visibility)
        assertEquals(View.VISIBLE, a.v(R.id.tv_follow_edit).visibility)
        // Code 2002 with message 0 hides the edit button even though two favourites are still
        // stored.
        EventBus.getDefault().post(MessageEvent(2002, "0"))
        assertEquals(View.GONE, a.v(R.id.tv_follow_edit).visibility)
        // Once the newcomer flag is stored as false, code 2001 hides the newcomer banner.
        SpUtil.put("sp.user_is_new", false)
        EventBus.getDefault().post(MessageEvent(2001, ""))
        assertEquals(View.GONE, a.v(R.id.ll_new_user).visibility)
    }

    @Test
    fun lastWatchedCardCollapsesToTheMiniCoverThatOpensTheDrama() {
        // A recorded watch of episode 5 and the last-id key are both in place before the home is
        // built. The card text echoes that episode number.
        login()
        (DJXSdk.service() as DramaStore).recordWatch(7100003L, 5)
        SpUtil.put("sp.drama.last.id", "7100003")
        val a = home()
        idle(1000)
        assertEquals(View.VISIBLE, a.v(R.id.rl_drama_info).visibility)
        assertEquals("上次看到第5集", (a.v(R.id.tv_home_index) as TextView).text.toString())
        // After five more seconds of idling, the full card is replaced by the mini cover. Opening
        // the drama from the mini cover hides it as well.
        idle(5000)
        assertEquals(View.GONE, a.v(R.id.rl_drama_info).visibility)
        assertEquals(View.VISIBLE, a.v(R.id.rl_last_drama).visibility)
        tap(a.v(R.id.img_float_play))
        assertEquals(DramaDetail2Activity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The detail screen's drama is read from the static outerDrama, and its id matches the
        // last-watched one.
        assertEquals(7100003L, DramaDetail2Activity.outerDrama!!.id)
        assertEquals(View.GONE, a.v(R.id.rl_last_drama).visibility)
    }

    @Test
    fun lastWatchedCardsTimersEndQuietlyWhenTheHomeCloses() {
        login()
        (DJXSdk.service() as DramaStore).recordWatch(7100003L, 5)
        SpUtil.put("sp.drama.last.id", "7100003")
        val c = Robolectric.buildActivity(TabMainActivity::class.java).setup()
        idle(1000)
        c.pause().stop().destroy()
        idle(5000)
    }

    @Test
    fun newUserRewardIsClaimedAfterAnAdDoubledAfterAnotherAndRefreshesTheUser() {
        ShadowChoreographer.setPaused(true) // frames only as time passes: the popup's coin flips forever
        login()
        val a = home()
        // The backend's user record is looked up by the current token, so point totals can be read
        // straight from the server state.
        val user = TestBackend.server.usersByToken.getValue(AppUtils.getToken())
        assertEquals(View.VISIBLE, a.v(R.id.ll_new_user).visibility)
        // Tapping the banner adds the reward popup to the window, so its views are searched from
        // the decor view rather than with v().
        tap(a.v(R.id.img_new_user))
        idle(100)
        assertTrue(a.window.decorView.findViewById<View>(R.id.tv_amount).width > 0) // the card is as wide as its layout asks
        tap(a.window.decorView.findViewById(R.id.img_open))
        assertTrue(AppDriver.runUntil { a.window.decorView.findViewById<View>(R.id.fl_double) != null })
        // Opening the reward credits 3000 points. Doubling brings the total to 6000, which is
        // checked once the double button has gone.
        assertEquals(3000, user.point)
        tap(a.window.decorView.findViewById(R.id.fl_double))
        assertTrue(AppDriver.runUntil { a.window.decorView.findViewById<View>(R.id.fl_double)?.visibility == View.GONE })
        assertEquals(6000, user.point)
        // The number of user info requests is taken before claiming, so the later wait proves a
        // new refresh rather than counting an earlier one.
        val infos = TestBackend.server.requestsTo("/api/user/info/mine").size
        tap(a.window.decorView.findViewById(R.id.fl_reward))
        assertEquals("新人奖励领取成功！", ShadowToast.getTextOfLatestToast())
        assertTrue(AppDriver.runUntil { TestBackend.server.requestsTo("/api/user/info/mine").size > infos })
        assertTrue(AppDriver.runUntil { a.v(R.id.ll_new_user).visibility == View.GONE })
    }
}
