/*
 * Shows a drama episode player by placing a DJX SDK widget's fragment in this screen, set up so
 * that locked episodes go through the app's own unlock flow. The drama to show arrives through the
 * companion's outerDrama, which initView copies, and an optional target_index intent extra picks
 * the starting episode. In unlockFlowStart and showCustomAd, VIP users and episodes
 * DramaLocalManager reports unlocked are confirmed at once; other episodes open DramaUnlockPopup
 * or a reward ad. unlockFlowStart also keeps the SDK's UnlockCallback so a later EventBus message
 * of type 2003 can confirm it. Playback callbacks drive DramaLocalManager's timers, and like,
 * collect and share clicks post the drama id on the EventBus, while replies of types 2001 and 2002
 * update those buttons.
 */
package com.veltazo.mzhd.ui.fragment

import android.annotation.SuppressLint
import android.view.View

import com.bytedance.sdk.djx.DJXRewardAdResult
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener.UnlockCallback
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener.UnlockErrorStatus
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams.DJXDramaEnterFrom
import com.lxj.xpopup.XPopup
import com.veltazo.mzhd.DefaultDramaListener
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.advert.tobid.RewardSigMobUtils
import com.veltazo.mzhd.base.BaseActivity
import com.veltazo.mzhd.popup.DramaNumberDialog
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.ui.MainWebViewAct
import com.veltazo.mzhd.ui.popup.DramaUnlockPopup
import com.veltazo.mzhd.utils.FastClickUtil
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.eventbus.MessageEvent

import kotlinx.android.synthetic.main.act_drama_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

@SuppressLint("CheckResult")
class DramaDetailActivity : BaseActivity() {
    /**
     * Guards init so the widget and its fragment are created at most once.
     */
    private var isInited = false

    /**
     * Read from the target_index extra; 0 means the drama's own index is used when the widget
     * params are built.
     */
    private var targetIndex = 0

    var dramaInfo: DJXDrama? = null
    var dpWidget: IDJXWidget? = null
    /**
     * Episode the widget jumps to after a 2003 event, or after a VIP change in onResume when
     * isSlip is false.
     */
    var nextIndex = 1

    /**
     * Callback from the latest unlockFlowStart, kept so a 2003 event can confirm that unlock
     * later.
     */
    private var vipCallBack: UnlockCallback? = null

    /**
     * VIP flag cached in initView and compared in onResume to detect a change made while the
     * screen was away.
     */
    var isVip = false
    /**
     * Set true on every play start; when true, onResume moves to oldNumber + 1 instead of
     * nextIndex.
     */
    var isSlip = true
    /**
     * Current episode index, recorded at each play start.
     */
    var oldNumber = 1

    /**
     * True from onStop until the next onResume.
     */
    var isStop = false

    companion object {
        /**
         * The caller must set this before starting the activity, because intData dereferences the
         * copied value with !! and throws if it is null.
         */
        var outerDrama: DJXDrama? = null
        var enterFrom: DJXDramaEnterFrom = DJXDramaEnterFrom.DEFAULT
    }

    override fun setLayoutId(): Int {
        return R.layout.act_drama_detail
    }


    override fun initView() {
        registerEventBus(this)
        dramaInfo = outerDrama
        // Resets the detail play timer so time from an earlier detail screen is not carried over.
        DramaLocalManager.detailPlayTime = 0L
        isVip = SpUtil.getBoolean("sp.is.vip") == true

        ll_right_icon.visibility = View.VISIBLE
        targetIndex = intent.getIntExtra("target_index", 0)

        // The widget is built only if the SDK has started. Otherwise dpWidget stays null, and the
        // episode-number click returns early.
        if (DJXSdk.isStartSuccess()) {
            init()
        }

        showFeedsAd()
    }

    override fun intData() {
        // For example, a drama titled "A" with 80 episodes shows "A·共80集".
        tv_title.text = "${dramaInfo!!.title}·共${dramaInfo!!.total}集"

        // Posts type 108 with the drama id as soon as the screen loads.
        EventBus.getDefault().post(
            MessageEvent(
                108, dramaInfo!!.id.toString()
            )
        )

        rl_drama_number.setOnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@setOnClickListener
            }
            // The elvis return makes the click do nothing when no widget exists. The dialog
            // receives the current episode index.
            val numberDialog =
                DramaNumberDialog(this, dramaInfo!!, dpWidget?.getCurrentDramaIndex() ?: return@setOnClickListener)
            numberDialog.setUnlockListener(DramaNumberUnlockListener(this))
            numberDialog.show()
        }


        // Only raises the refresh flag and posts type 106; the button state changes only when a
        // 2001 reply reaches event.
        tv_zan.setOnClickListener { view: View? ->
            MyApp.needRefreshLCStatus = true
            EventBus.getDefault().post(
                MessageEvent(
                    106,
                    dramaInfo!!.id.toString()
                )
            )
        }

        // Also flags the follow list for refresh, then posts type 107; the button is updated by a
        // 2002 reply.
        tv_collect.setOnClickListener { view: View? ->
            MyApp.needRefreshLCStatus = true
            MyApp.needRefreshFollowList = true
            EventBus.getDefault().post(
                MessageEvent(
                    107,
                    dramaInfo!!.id.toString()
                )
            )
        }

        tv_share.setOnClickListener { view: View? ->
            EventBus.getDefault().post(
                MessageEvent(
                    105,
                    dramaInfo!!.id.toString()
                )
            )
        }

        // Posts type 110 "hide_float". finish later posts type 109 "drama_float".
        EventBus.getDefault().post(MessageEvent(110, "hide_float"))
    }

    private fun init() {
        if (isInited) {
            return
        }
        initWidget()

        // Skipped when dramaInfo was null, because initWidget then never creates dpWidget.
        dpWidget?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_detail, it.fragment).commit()
        }

        isInited = true
    }

    private fun initWidget() {
        // The first FREE_EPISODE episodes play freely; for any later episode, the listener below
        // decides whether it unlocks.
        val config = DJXDramaDetailConfig.obtain(
            DJXDramaUnlockAdMode.MODE_SPECIFIC,
            DramaLocalManager.FREE_EPISODE,
            object : IDJXDramaUnlockListener {
                // Runs when the unlock flow ends, whatever the result: it closes the popup and
                // lets pauses post type 111 again.
                override fun unlockFlowEnd(
                    drama: DJXDrama,
                    errCode: UnlockErrorStatus,
                    extra: Map<String, Any>?
                ) {
                    if (unlockPop != null) {
                        unlockPop!!.dismiss()
                    }
                    needShowInter = true
                }

                override fun unlockFlowStart(
                    drama: DJXDrama,
                    callback: UnlockCallback,
                    extra: Map<String, Any>?
                ) {
                    // Turned off so that a pause caused by the unlock flow does not post type 111.
                    needShowInter = false
                    vipCallBack = callback
                        // VIP users get LOCK_SET episodes confirmed with METHOD_AD without any
                        // popup.
                        if (SpUtil.getBoolean("sp.is.vip", false) as Boolean) {
                            callback.onConfirm(
                                DJXDramaUnlockInfo(
                                    drama.id,
                                    DramaLocalManager.LOCK_SET,
                                    DJXDramaUnlockMethod.METHOD_AD, false
                                )
                            )
                        } else {
                            // The local unlock check uses the widget's current index, not
                            // drama.index.
                            if (DramaLocalManager.isUnlock(
                                    drama.id,
                                    dpWidget!!.getCurrentDramaIndex()
                                )
                            ) {
                                callback.onConfirm(
                                    DJXDramaUnlockInfo(
                                        drama.id,
                                        DramaLocalManager.LOCK_SET,
                                        DJXDramaUnlockMethod.METHOD_AD, false
                                    )
                                )
                            } else {
                                // Back presses and outside touches cannot close this popup, so the
                                // flow ends only through DramaUnlockFlowPopupListener, which holds
                                // the callback.
                                unlockPop = DramaUnlockPopup(
                                    this@DramaDetailActivity,
                                    true,
                                    0
                                )
                                unlockPop!!.setPopupListener(
                                    DramaUnlockFlowPopupListener(
                                        drama,
                                        callback,
                                        this@DramaDetailActivity
                                    )
                                )
                                XPopup.Builder(mContext)
                                    .dismissOnBackPressed(false)
                                    .dismissOnTouchOutside(false)
                                    .asCustom(unlockPop)
                                    .show()
                            }
                        }
                }

                override fun showCustomAd(
                    drama: DJXDrama,
                    callback: IDJXDramaUnlockListener.CustomAdCallback
                ) {

                        // For VIP users or unlocked episodes, the SDK is told the ad was shown and
                        // the reward verified, so nothing is actually played.
                        if (SpUtil.getBoolean("sp.is.vip", false) as Boolean) {
                            callback.onShow("3000")
                            callback.onRewardVerify(
                                DJXRewardAdResult(true)
                            )
                        }else {
                            if (DramaLocalManager.isUnlock(
                                    drama.id,
                                    dpWidget!!.getCurrentDramaIndex()
                                )
                            ) {
                                callback.onShow("3000")
                                callback.onRewardVerify(
                                    DJXRewardAdResult(true)
                                )
                            } else {
                                // Otherwise a reward ad plays through RewardSigMobUtils, using the
                                // stored reward uuid and the current web view; DramaRewardListener
                                // passes the outcome to callback. Both singletons are asserted
                                // non-null.
                                RewardSigMobUtils.getInstance()!!.showAdvert(
                                    this@DramaDetailActivity,
                                    "${SpUtil.getString("sp.reward.uuid")}",
                                    "YOUR_REWARD_AD_ID",
                                    0,
                                    MainWebViewAct.instance!!.getCurWebView(),
                                    "detailRewardMethod",
                                    DramaRewardListener(callback, this@DramaDetailActivity)
                                )
                            }
                        }

                }
            })
        config.infiniteScrollEnabled(true)

        // The SDK's own reward dialog is hidden because the app shows DramaUnlockPopup instead.
        config.hideRewardDialog(true)
        config.hideBottomInfo(true)
        config.hideLikeButton(true) //不显示喜欢按钮
        config.hideFavorButton(true) //hideFavorButton：不显示追剧按钮
        config.setBottomOffset(0)

        // The back button calls finish, so the 109 event and curDramaInfo update still run.
        config.hideBack(false) { view: View? -> finish() }

        config.setTopOffset(30)
        config.listener(DefaultDramaListener(object : IDJXDramaListener() {

            // On play: starts the timer, resets the flags, records the index and passes drama_id
            // and index from params, which must be non-null.
            override fun onDJXVideoPlay(params: MutableMap<String, Any>?) {
                super.onDJXVideoPlay(params)
                DramaLocalManager.starTime()
                isSlip = true
                needShowInter = true
                oldNumber = dpWidget!!.currentDramaIndex

                DramaLocalManager.detailDramaPlayTime(params!!["drama_id"].toString(),params["index"].toString())
            }

            // On pause: adds elapsed time, pauses the detail timer, then may post type 111.
            override fun onDJXVideoPause(params: MutableMap<String, Any>?) {
                super.onDJXVideoPause(params)
                DramaLocalManager.addTime()

                DramaLocalManager.detailDramaPause()
                pauseNeedShowInters()
            }


            override fun onDJXVideoContinue(params: MutableMap<String, Any>?) {
                super.onDJXVideoContinue(params)
                DramaLocalManager.detailDramaContinue()
            }

            // Each page change posts type 202 "detail_report".
            override fun onDJXPageChange(index: Int, params: Map<String, Any>) {
                super.onDJXPageChange(index, params)
                EventBus.getDefault().post(MessageEvent(202, "detail_report"))
                showFeedsAd()
            }
        }))

        dramaInfo?.let {
            // Starting episode: with target_index 5, episode 5; with no extra, targetIndex is 0
            // and it.index is used.
            val params = DJXWidgetDramaDetailParams.obtain(
                it.id,
                if (targetIndex == 0) it.index else targetIndex,
                config
            )
            dpWidget = DJXSdk.factory().createDramaDetail(params)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: MessageEvent) {
        // Any exception, such as malformed JSON, a missing int status, or a null dpWidget under
        // type 2003, is swallowed, so that message has no effect.
        try {
            // The message is JSON such as {"status":1,"count":"12"}, which selects the like button
            // and shows 12. A missing count gives an empty string.
            if (event.type == 2001) {
                val json = JSONObject(event.message)
                val status = json.getInt("status")
                val count = json.optString("count")
                setLike(status, count)
            } else if (event.type == 2002) {
                val json = JSONObject(event.message)
                val status = json.getInt("status")
                val count = json.optString("count")
                setCollect(status, count)
            } else if (event.type == 2003) {
                //当前页观影激励解锁，回调三方解锁
                if (vipCallBack != null) {
                    // Confirms the stored callback with METHOD_PAY_MEMBER and the current VIP
                    // flag. The popup closes only for VIP users, and the widget then jumps to
                    // nextIndex.
                    vipCallBack!!.onConfirm(
                        DJXDramaUnlockInfo(
                            dramaInfo!!.id,
                            DramaLocalManager.LOCK_SET,
                            DJXDramaUnlockMethod.METHOD_PAY_MEMBER,
                            SpUtil.getBoolean("sp.is.vip", false) as Boolean
                        )
                    )
                }

                if (SpUtil.getBoolean("sp.is.vip") as Boolean) {
                    if (unlockPop != null) {
                        unlockPop!!.dismiss()
                    }
                }
                dpWidget!!.currentDramaIndex = nextIndex
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 点赞
     */
    private fun setLike(status: Int = 0, count: String) {
        // Only status 1 marks the button as selected.
        tv_zan.isSelected = status == 1
        tv_zan.text = count // 0表示未点赞，1表示已点赞
    }

    /**
     * 追剧
     */
    private fun setCollect(status: Int = 0, count: String) {
        tv_collect.isSelected = status == 1
        tv_collect.text = count // 0表示未追剧，1表示已追剧
    }

    override fun finish() {
        // Set before posting 109 so receivers of that event can read the drama being left.
        MyApp.curDramaInfo = dramaInfo
        EventBus.getDefault().post(MessageEvent(109, "drama_float"))
        super.finish()
    }

    private fun pauseNeedShowInters() {
        try {
            // False while an unlock flow is running, so pauses caused by it post nothing.
            if (needShowInter) {
                EventBus.getDefault().post(
                    MessageEvent(
                        111, "drama_detail_pause"
                    )
                )
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Set false in unlockFlowStart, and true when the flow ends and on every play start.
     */
    private var needShowInter = true

    /**
     * The most recent popup. It is dismissed when the flow ends, on a 2003 event for VIP users,
     * and on a VIP change.
     */
    private var unlockPop: DramaUnlockPopup? = null

    override fun onResume() {
        super.onResume()

        try {
            // If VIP status changed while away, this re-reads it, closes the popup and moves the
            // widget on. With isSlip true and oldNumber 3, it goes to episode 4.
            if (isVip != SpUtil.getBoolean("sp.is.vip")) {
                isVip = SpUtil.getBoolean("sp.is.vip") == true
                if (unlockPop != null) {
                    unlockPop!!.dismiss()
                }
                if (dpWidget != null) {
                    if (isSlip) {
                        dpWidget!!.currentDramaIndex = oldNumber + 1
                    } else {
                        dpWidget!!.currentDramaIndex = nextIndex
                    }
                }
            }

        } catch (e: Exception) {

        }

        isStop = false
    }

    override fun onStop() {
        super.onStop()
        isStop = true
    }

    /**
     * Empty body, called from initView and on each page change.
     */
    private fun showFeedsAd() {
    }
}
