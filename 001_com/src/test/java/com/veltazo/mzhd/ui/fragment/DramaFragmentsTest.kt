/*
 * Exercises the drama screens hosted by MainWebViewAct: the draw fragment, the history grid and
 * DramaDetailActivity. Taps are expected to reach the page as evaluated JavaScript calls, while
 * the page's answers come back through the activity's setters. Only the last evaluated script is
 * visible, so each check follows its tap directly. Shared statics carry state between the shell
 * and the detail screen: MyApp flags, DramaDetailActivity.outerDrama, SpUtil and EventBus. @After
 * closes the shell so that each test opens a fresh one.
 */
package com.veltazo.mzhd.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.core.DramaStore
import com.bytedance.sdk.djx.model.DJXDrama
import com.veltazo.mzhd.DramaKit
import com.veltazo.mzhd.popup.DramaNumberDialog
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.robolectric.shadows.ShadowDialog
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.ui.MainWebViewAct
import com.veltazo.mzhd.ui.MainWebViewActTest
import com.veltazo.mzhd.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DramaFragmentsTest {
    /**
     * This reuses MainWebViewActTest's teardown, so any shell left open here is closed.
     */
    @After fun close() = MainWebViewActTest().close()
    /**
     * This yields an empty string while nothing has been evaluated, so startsWith checks fail
     * instead of throwing.
     */
    private fun js(a: MainWebViewAct) = shadowOf(a.webView!!.view as android.webkit.WebView).lastEvaluatedJavascript ?: ""
    private fun drama(a: MainWebViewAct) = a.supportFragmentManager.findFragmentById(R.id.container) as DramaFragment
    /**
     * These fragments live in DramaFragment's child manager, not the activity's; first() throws if
     * none of that type is attached.
     */
    private fun <T> child(a: MainWebViewAct, c: Class<T>) = drama(a).childFragmentManager.fragments.filterIsInstance(c).first()

    @Test
    fun drawPlaysIconsGoToThePageAndEnterOpensDetail() {
        val a = MainWebViewActTest().open()
        val draw = child(a, DramaDrawFragment::class.java)
        // curDramaId stays empty until the draw fragment has a drama; the wait allows up to 2 s of
        // looper time.
        assertTrue(AppDriver.runUntil(2000) { draw.curDramaId.isNotEmpty() })
        assertTrue(draw.requireView().findViewById<TextView>(R.id.tv_number).text.startsWith("第"))
        a.findViewById<View>(R.id.tv_zan).performClick()
        assertTrue(js(a).startsWith("javascript:setLike(") && js(a).contains(draw.curDramaId))
        a.findViewById<View>(R.id.tv_collect).performClick()
        // Collecting also sets MyApp.needRefreshFollowList, which the history test expects to be
        // cleared once the list is fetched again.
        assertTrue(js(a).startsWith("javascript:setCollect(") && MyApp.needRefreshFollowList)
        a.findViewById<View>(R.id.tv_share).performClick()
        assertTrue(js(a).startsWith("javascript:handleShare("))
        a.showDrama()
        // Hiding the fragment from the user after showDrama leads, within 800 ms, to a videoPause
        // call to the page.
        draw.setUserVisibleHint(false)
        AppDriver.runUntil(800) { false }
        assertTrue(js(a).startsWith("javascript:videoPause("))
        draw.requireView().findViewById<View>(R.id.tv_next).performClick()
        AppDriver.runUntil(300) { false }
        // The detail screen is started for a result, and the drama reaches it through the static
        // outerDrama rather than through the intent.
        assertEquals(DramaDetailActivity::class.java.name, shadowOf(a).nextStartedActivityForResult.intent.component!!.className)
        assertEquals(draw.curDramaId, DramaDetailActivity.outerDrama!!.id.toString())
    }

    @Test
    fun historyGridEditDeleteAndEmptyState() {
        val a = MainWebViewActTest().open()
        // Opening the history tab swaps the header: the edit button is shown and the search icon
        // is hidden.
        a.findViewById<View>(R.id.ll_history).performClick()
        AppDriver.runUntil(300) { false }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_follow_edit).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.img_search).visibility)
        // These are two follow items in the page's JSON shape, each carrying its id in both spid
        // and item_id.
        val items = """{"data":[{"spid":"7100001","title":"A","item_id":7100001},{"spid":"7100002","title":"B","item_id":7100002}]}"""
        a.setFollowDramaList(items)
        AppDriver.runUntil(300) { false }
        val rv = a.findViewById<RecyclerView>(R.id.rv_history)
        assertEquals(2, rv.adapter!!.itemCount)
        a.findViewById<View>(R.id.tv_follow_edit).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_edit).visibility)
        AppDriver.runUntil(1000) { false }
        DramaKit.tap(a.findViewById(R.id.tv_select))
        // The select-all button toggles its label to the deselect-all text, which shows that both
        // items are now selected.
        assertEquals("取消全选", a.findViewById<TextView>(R.id.tv_select).text.toString())
        AppDriver.runUntil(1000) { false }
        DramaKit.tap(a.findViewById(R.id.tv_delete))
        // The delete goes to the page as cancalColletByList with the selected ids, 7100002 among
        // them.
        assertTrue(js(a).startsWith("javascript:cancalColletByList(") && js(a).contains("7100002"))
        // a second later the list is asked for again, once
        AppDriver.runUntil(1500) { false }
        assertTrue(js(a).startsWith("javascript:getFollowList("))
        // The follow list that is fetched again clears needRefreshFollowList.
        assertFalse(MyApp.needRefreshFollowList)
        // An empty data array shows the empty view, whose watch button asks the page for goVideo.
        a.setFollowDramaList("""{"data":[]}""")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_empty).visibility)
        a.findViewById<View>(R.id.tv_watch).performClick()
        assertTrue(js(a).startsWith("javascript:goVideo("))
        a.setFollowDramaList(items)
        AppDriver.runUntil(1500) { false }
        // Measure and layout are forced so that the RecyclerView creates view holders; without
        // them findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        DramaKit.tap(rv.findViewHolderForAdapterPosition(1)!!.itemView)
        AppDriver.runUntil(300) { false }
        // Tapping position 1 opens the second item, and its id 7100002 arrives through outerDrama.
        assertEquals(7100002L, DramaDetailActivity.outerDrama!!.id)
    }

    @Test
    fun detailUnlockFlowLikeReplyAndFinish() {
        val a = MainWebViewActTest().open()
        // The SDK delivers the drama asynchronously; runUntil waits until onSuccess has filled d.
        var d: DJXDrama? = null
        DJXSdk.service().requestDrama(listOf(7100001L), object : IDJXService.IDJXDramaCallback {
            override fun onSuccess(list: List<DJXDrama>?, info: Map<String, Any>?) { d = list!!.first() }
            override fun onError(code: Int, msg: String?) {}
        })
        AppDriver.runUntil { d != null }
        // Each call builds a new detail screen for the same drama, aimed at the first episode
        // after the free ones.
        fun detail(): DramaDetailActivity {
            DramaDetailActivity.outerDrama = d
            val intent = Intent().putExtra("target_index", DramaLocalManager.FREE_EPISODE + 1)
            return Robolectric.buildActivity(DramaDetailActivity::class.java, intent).setup().get()
        }
        // locked episode asked for: the unlock popup; not signed in -> login page, detail closes
        val first = detail()
        // The unlock popup names LOCK_SET, the number of episodes the ad unlocks.
        assertTrue(AppDriver.runUntil(2000) { AppDriver.visibleTexts(first).contains("看广告解锁${DramaLocalManager.LOCK_SET}集") })
        first.findViewById<View>(R.id.tv_unlock_ad).performClick()
        assertTrue(js(a).startsWith("javascript:goH5page(") && first.isFinishing)
        // The drama is also kept in MyApp.curDramaInfo.
        assertEquals(d!!.id, MyApp.curDramaInfo!!.id)

        // A stored token and user id make the second detail screen treat the user as signed in.
        SpUtil.put("sp.user.access_token", "token-1")
        SpUtil.put("sp.user.id", "42")
        val second = detail()
        assertTrue(AppDriver.runUntil(2000) { AppDriver.visibleTexts(second).contains("看广告解锁${DramaLocalManager.LOCK_SET}集") })
        // The VIP option only forwards to the page; the ad button below then starts the reward
        // flow.
        second.findViewById<View>(R.id.ll_unlock_vip).performClick()
        assertTrue(js(a).startsWith("javascript:gotoVip("))
        second.findViewById<View>(R.id.tv_unlock_ad).performClick()
        // reward ad watched: LOCK_SET episodes unlocked (113 -> getUnLock), then the ad's own answer to the page
        assertTrue(AppDriver.runUntil(20000) { DramaLocalManager.isUnlock(d!!.id, DramaLocalManager.FREE_EPISODE + DramaLocalManager.LOCK_SET) })
        assertTrue(AppDriver.runUntil(2000) { js(a).startsWith("javascript:detailRewardMethod(") })

        second.findViewById<View>(R.id.tv_zan).performClick()
        // Liking also flags MyApp.needRefreshLCStatus. The page's answers then land on the open
        // detail screen through setLikeStatus and setCollectStatus.
        assertTrue(js(a).startsWith("javascript:setLike(") && MyApp.needRefreshLCStatus)
        a.setLikeStatus(1, "9")
        assertEquals("9", second.findViewById<TextView>(R.id.tv_zan).text.toString())
        a.setCollectStatus(1, "5")
        assertTrue(second.findViewById<TextView>(R.id.tv_collect).isSelected)
        listOf(first, second).forEach { EventBus.getDefault().unregister(it) } // later tests' 2001-2003 are not theirs
    }

    @Test
    fun headerIconsGoToThePage() {
        val a = MainWebViewActTest().open()
        a.findViewById<View>(R.id.img_new_user).performClick()
        assertTrue(js(a).startsWith("javascript:showNewReward("))
        a.findViewById<View>(R.id.rl_task).performClick()
        assertTrue(js(a).startsWith("javascript:goWelfare("))
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_video).visibility)
        a.showDrama()
        a.findViewById<View>(R.id.img_search).performClick()
        assertTrue(js(a).startsWith("javascript:goVideoSearch("))
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_video).visibility)
    }

    @Test
    fun detailEpisodePickerJumpsAndABoughtVipOpensTheLockedEpisode() {
        MainWebViewActTest().open()
        // The user is signed in, and the detail screen is aimed at episode 2 of drama 7100005.
        DramaKit.login()
        DramaDetailActivity.outerDrama = DramaKit.drama(7100005L)
        val c = Robolectric.buildActivity(DramaDetailActivity::class.java, Intent().putExtra("target_index", 2)).setup()
        val d = c.get()
        // This opens the episode picker dialog and taps entry n; adapter positions start at zero,
        // so episode n is at position n - 1.
        fun pick(n: Int) {
            DramaKit.tap(d.findViewById(R.id.rl_drama_number))
            val rv = (ShadowDialog.getLatestDialog() as DramaNumberDialog).findViewById<RecyclerView>(R.id.rv_number)
            DramaKit.tap(rv.findViewHolderForAdapterPosition(n - 1)!!.itemView)
        }
        pick(5)
        assertEquals(5, d.dpWidget!!.currentDramaIndex)
        pick(20) // locked: the first locked episode and its unlock popup
        // Asking for episode 20 lands on 11, the first locked episode, rather than on the episode
        // tapped.
        assertEquals(11, d.dpWidget!!.currentDramaIndex)
        assertTrue(AppDriver.visibleTexts(d).contains("看广告解锁3集"))
        // The VIP flag plus the 2003 event makes the detail screen unlock episode 11 in the store
        // and drop the popup, while staying on 11.
        SpUtil.put("sp.is.vip", true)
        EventBus.getDefault().post(MessageEvent(2003, "设置vip状态")) // the page: VIP bought
        DramaKit.idle()
        assertTrue((DJXSdk.service() as DramaStore).isUnlocked(7100005L, 11))
        assertFalse(AppDriver.visibleTexts(d).contains("看广告解锁3集"))
        assertEquals(11, d.dpWidget!!.currentDramaIndex)
        c.destroy()
    }

    @Test
    fun detailOpenedBeforeTheDramaSdkStartedTakesAnEpisodeTap() {
        MainWebViewActTest().open()
        DramaDetailActivity.outerDrama = DramaKit.drama(7100005L)
        // Clearing the SDK's private sStarted flag by reflection builds the detail screen as if
        // the drama SDK had not started. The flag is set back right after setup, so later code
        // sees a started SDK.
        val started = DJXSdk::class.java.getDeclaredField("sStarted").apply { isAccessible = true }
        started.setBoolean(null, false)
        val c = Robolectric.buildActivity(DramaDetailActivity::class.java).setup()
        started.setBoolean(null, true)
        DramaKit.tap(c.get().findViewById(R.id.rl_drama_number))
        // The episode tap neither closes the screen nor creates a player widget; dpWidget stays
        // null.
        assertTrue(c.get().dpWidget == null && !c.get().isFinishing)
        c.destroy()
    }

    @Test
    fun afterBuyingVipOnlyTheFirstResumeMovesToAnotherEpisode() {
        MainWebViewActTest().open()
        DramaKit.login()
        DramaDetailActivity.outerDrama = DramaKit.drama(7100005L)
        val c = Robolectric.buildActivity(DramaDetailActivity::class.java, Intent().putExtra("target_index", 2)).setup()
        SpUtil.put("sp.is.vip", true) // bought on the page
        // The first pause and resume after the VIP flag appears may move to another episode; the
        // index it settles on must stay the same on the second resume.
        c.pause().resume()
        DramaKit.idle()
        val index = c.get().dpWidget!!.currentDramaIndex
        c.pause().resume()
        DramaKit.idle()
        assertEquals(index, c.get().dpWidget!!.currentDramaIndex)
        c.destroy()
    }

    @Test
    fun aFollowListAnswerWithoutDataEndsTheDeleteProgress() {
        val a = MainWebViewActTest().open()
        DramaKit.tap(a.findViewById(R.id.ll_history))
        // One item is selected and deleted, which leaves a loading popup up until the page
        // answers.
        a.setFollowDramaList("""{"data":[{"spid":"7100001","title":"A","item_id":7100001}]}""")
        DramaKit.tap(a.findViewById(R.id.tv_follow_edit))
        DramaKit.tap(a.findViewById(R.id.tv_select))
        DramaKit.tap(a.findViewById(R.id.tv_delete))
        DramaKit.idle(1500)
        // An answer whose data is null must still take the loading popup off the decor view.
        a.setFollowDramaList("""{"data":null}""")
        val decor = a.window.decorView as android.view.ViewGroup
        assertFalse((0 until decor.childCount).any { decor.getChildAt(it) is com.lxj.xpopup.impl.LoadingPopupView })
    }
}
