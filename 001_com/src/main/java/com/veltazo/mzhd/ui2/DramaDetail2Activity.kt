/*
 * Shows one drama in a full-screen player supplied by the drama SDK and wires unlocking,
 * engagement buttons and ads around it. The drama and entry source arrive through companion
 * statics set before launch. The player is built only once the SDK reports it has started, either
 * straight away in initView or when event 101 arrives later. The SDK's unlock callbacks go through
 * VIP checks, a local unlock cache, popups and a rewarded ad, always ending in confirm or cancel.
 * The shared needShowInter flag and isStop decide whether a pause triggers an interstitial.
 */
package com.veltazo.mzhd.ui2

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.sdk.djx.DJXRewardAdResult
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXCustomView
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaAdCustomProvider
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.lxj.xpopup.XPopup
import com.veltazo.mzhd.DefaultDramaListener
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.advert.BannerCsjUtils
import com.veltazo.mzhd.advert.CsjUtils
import com.veltazo.mzhd.advert.OnInteractionAdListener
import com.veltazo.mzhd.advert.OnRewardListener
import com.veltazo.mzhd.advert.tobid.DrawSigMobUtils
import com.veltazo.mzhd.advert.tobid.RewardSigMobUtils
import com.veltazo.mzhd.base.BaseViewModelActivity
import com.veltazo.mzhd.popup.DramaNumberDialog
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.ui.popup.DramaUnlockPopup
import com.veltazo.mzhd.ui.popup.DramaUnlockVipPop
import com.veltazo.mzhd.ui.popup.OnPopupListener
import com.veltazo.mzhd.ui2.viewmodel.DramaViewModel
import com.veltazo.mzhd.utils.FastClickUtil
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.toast
import com.veltazo.mzhd.utils.Utils
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DramaDetail2Activity : BaseViewModelActivity<DramaViewModel>() {

    companion object {
        /**
         * Read only once, in initView, so it must be set before the activity starts; later changes
         * do not affect an open screen.
         */
        var outerDrama : DJXDrama? = null //外部传入
        var enterFrom: DJXWidgetDramaDetailParams.DJXDramaEnterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT //外部传入
        /**
         * JvmName keeps these functions from clashing on the JVM with the setters generated for
         * the var properties of the same names.
         */
        @JvmName("setOuterDramaFn") fun setOuterDrama(drama: DJXDrama?) { outerDrama = drama }
        @JvmName("setEnterFromFn") fun setEnterFrom(from: DJXWidgetDramaDetailParams.DJXDramaEnterFrom) { enterFrom = from }
    }
    internal var dpWidget: IDJXWidget? = null
    internal var dramaInfo : DJXDrama? = null
    /**
     * Guards init so a second SDK-started event cannot create a second widget or fragment.
     */
    private var isInited = false
    var isStop = false
    private var isVip = false
    /**
     * Start episode from the "target_index" extra; 0 means use the drama's own index.
     */
    private var targetIndex = 0
    private var unlockPop : DramaUnlockPopup? = null
    private var unlockVipPop : DramaUnlockVipPop? = null
    internal var nextIndex = 1
    internal var isSlip = true
    /**
     * Episode shown by the last play event; closing the VIP-only popup jumps back to it.
     */
    internal var oldNumber = 1 //上一集位置
    /**
     * Set false around unlock flows, sharing and the back button so the pause they cause does not
     * pop an interstitial; each play event sets it true again.
     */
    private var needShowInter = true

    override fun providerVMClass(): Class<DramaViewModel> {
        return DramaViewModel::class.java
    }

    private var mHandler: Handler = Handler(Looper.getMainLooper())

    override fun setLayoutId(): Int {
        return R.layout.act_drama_detail
    }

    override fun initView() {
        // dramaInfo must be set before addUnlockList, which reads it.
        dramaInfo = outerDrama
        DramaLocalManager.detailPlayTime = 0
        // Snapshot taken once; the unlock callbacks re-read the preference each time instead.
        isVip = SpUtil.getBoolean("sp.is.vip") == true
        addUnlockList()
        targetIndex = intent.getIntExtra("target_index", 0)
        if (DJXSdk.isStartSuccess()) {
            init()
        } else {
            registerEventBus(this) //短剧SDK启动成功(101)后再加载
        }
        loadBanner()
    }

    override fun intData() {
        // A missing drama leaves the title and the episode button unset, and initWidget creates no
        // widget.
        if (dramaInfo == null) {
            toast("短剧获取失败，请重试！")
            return
        }
        findViewById<TextView>(R.id.tv_title).text = "${dramaInfo!!.title}·共${dramaInfo!!.total}集"
        targetIndex = intent.getIntExtra("target_index", 0)
        EventBus.getDefault().post(MessageEvent(108, dramaInfo!!.id.toString()))
        findViewById<RelativeLayout>(R.id.rl_drama_number).setOnClickListener {
            // dpWidget stays null until the SDK has started, so taps before then are ignored.
            if (FastClickUtil.isFastClick() || dpWidget == null) {
                return@setOnClickListener
            }
            val dialog = DramaNumberDialog(this, dramaInfo!!, dpWidget!!.getCurrentDramaIndex())
            dialog.setUnlockListener(object : DramaNumberDialog.OnDramaUnlockListener {
                // Jumps the player to the picked episode and re-enables the pause interstitial.
                override fun onDramaUnlockNumber(index: Int) {
                    dpWidget!!.setCurrentDramaIndex(index)
                    needShowInter = true
                }

            })
            dialog.show()
        }
    }

    private fun init() {
        // Repeated calls do nothing, so init may safely run from both initView and the event
        // handler.
        if (isInited) return
        initWidget()
        val widget = dpWidget
        if (widget != null) {
            // The widget's fragment goes into fl_detail; with no drama there is no widget and the
            // container stays empty.
            supportFragmentManager.beginTransaction().replace(R.id.fl_detail, widget.fragment).commit()
        }
        isInited = true
    }

    private fun initWidget() {
        // Builds the player config; the unlock listener decides for each locked episode whether
        // the user plays for free, sees a popup or watches a rewarded ad.
        val detailConfig: DJXDramaDetailConfig = DJXDramaDetailConfig.obtain(
            DJXDramaUnlockAdMode.MODE_SPECIFIC,
            DramaLocalManager.FREE_EPISODE,
            object : IDJXDramaUnlockListener {
                override fun unlockFlowEnd(drama: DJXDrama, errCode: IDJXDramaUnlockListener.UnlockErrorStatus, map: Map<String, Any?>?) {
                    // Closes the unlock popup whether the flow succeeded or failed, and lets
                    // pauses show interstitials again.
                    if (unlockPop != null) unlockPop!!.dismiss()
                    needShowInter = true
                }

                override fun unlockFlowStart(drama: DJXDrama, callback: IDJXDramaUnlockListener.UnlockCallback, map: Map<String, Any?>?) {
                    // Blocks the pause interstitial while the unlock flow is active.
                    needShowInter = false
                    if (SpUtil.getBoolean("sp.is.vip", false) as Boolean) { //vip用户不需要解锁
                        // VIP users are confirmed at once with DramaLocalManager.LOCK_SET episodes
                        // and no popup.
                        callback.onConfirm(
                            DJXDramaUnlockInfo(
                                drama.id,
                                DramaLocalManager.LOCK_SET,
                                DJXDramaUnlockMethod.METHOD_AD,
                                false
                            )
                        )
                    } else if (DramaLocalManager.isUnlock(
                            drama.id,
                            dpWidget!!.getCurrentDramaIndex()
                        )
                    ) { //本地有缓存不需要解锁
                        callback.onConfirm(
                            DJXDramaUnlockInfo(
                                drama.id,
                                DramaLocalManager.LOCK_SET,
                                DJXDramaUnlockMethod.METHOD_AD,
                                false
                            )
                        )
                    } else {
                        // Users whose "sp.user_permission" is 1 get only the VIP popup; everyone
                        // else gets the ad unlock popup.
                        val refId = SpUtil.getInt("sp.user_permission")
                        if (refId != null && refId == 1) {
                            showJustVipPop(callback)
                        } else {
                            // Both popups ignore the back key and outside taps, so only onNext or
                            // onClose resolve the SDK callback.
                            unlockPop = DramaUnlockPopup(this@DramaDetail2Activity, true, 0)
                            unlockPop!!.setPopupListener(object : OnPopupListener {
                                override fun onNext() {
                                    // Confirming makes the SDK call showCustomAd, where the
                                    // rewarded ad is played.
                                    callback.onConfirm(
                                        DJXDramaUnlockInfo(
                                            drama.id,
                                            DramaLocalManager.LOCK_SET,
                                            DJXDramaUnlockMethod.METHOD_AD,
                                            false
                                        )
                                    )
                                }

                                override fun onClose() {
                                    unlockPop?.dismiss()
                                    callback.onCancel()
                                }
                            })
                            XPopup.Builder(mContext)
                                .dismissOnBackPressed(false)
                                .dismissOnTouchOutside(false)
                                .asCustom(unlockPop).show()
                        }
                    }
                }

                override fun showCustomAd(drama: DJXDrama, callback: IDJXDramaUnlockListener.CustomAdCallback) {
                    // Same VIP and cache checks as unlockFlowStart; in those cases the SDK is told
                    // an ad was shown and the reward verified without any ad being played.
                    if (SpUtil.getBoolean("sp.is.vip", false) as Boolean) { //vip用户不需要解锁
                        callback.onShow("3000")
                        callback.onRewardVerify(DJXRewardAdResult(true))
                    } else if (DramaLocalManager.isUnlock(
                            drama.id,
                            dpWidget!!.getCurrentDramaIndex()
                        )
                    ) { //本地有缓存不需要解锁
                        callback.onShow("3000")
                        callback.onRewardVerify(DJXRewardAdResult(true))
                    } else {
                        // Non-VIP users without a cached unlock watch a rewarded ad;
                        // DramaRewardListener is given the SDK callback and this activity.
                        RewardSigMobUtils.getInstance()!!.showAdvert(this@DramaDetail2Activity,SpUtil.getString("sp.reward.uuid").toString(),"YOUR_REWARD_PLACEMENT_ID",0,null,"detailRewardMethod",DramaRewardListener(callback, this@DramaDetail2Activity))
                    }
                }
            })
        detailConfig.infiniteScrollEnabled(true)
        detailConfig.hideRewardDialog(true)
        detailConfig.hideBottomInfo(true)
        detailConfig.hideLikeButton(true)
        detailConfig.hideFavorButton(true)
        detailConfig.setBottomOffset(11)
        // The back button finishes the activity with needShowInter cleared, so the pause on the
        // way out shows no interstitial.
        detailConfig.hideBack(false) {
            needShowInter = false
            finish()
        }
        detailConfig.setTopOffset(30)
        detailConfig.listener(
            DefaultDramaListener(object : IDJXDramaListener() {
                override fun onDJXVideoPlay(map: Map<String?, Any?>?) {
                    super.onDJXVideoPlay(map)
                    // Each play restarts the detail timer that onDJXVideoOver reports, records the
                    // current episode as the return point and saves the drama id as the last
                    // watched.
                    DramaLocalManager.setDetailStartTime()
                    isSlip = true
                    needShowInter = true
                    oldNumber = dpWidget!!.getCurrentDramaIndex()
                    SpUtil.put("sp.drama.last.id", map!!["drama_id"].toString())
                    // Marks the episode now playing as unlocked in the local cache, so the
                    // isUnlock checks above let it through next time.
                    DramaLocalManager.addUnlockNumber(dramaInfo!!.id, false, dpWidget!!.getCurrentDramaIndex())
                }

                override fun onDJXVideoPause(map: Map<String?, Any?>?) {
                    super.onDJXVideoPause(map)
                    pauseNeedShowInters()
                }

                override fun onDJXVideoContinue(map: Map<String?, Any?>?) {
                    super.onDJXVideoContinue(map)
                    DramaLocalManager.setDetailStartTime()
                }

                override fun onDJXVideoOver(map: Map<String?, Any?>?) {
                    super.onDJXVideoOver(map)
                    // Reports watch time for the finished episode, using the drama id and index
                    // the SDK passes in the map.
                    DramaLocalManager.reportDetailTime(this@DramaDetail2Activity,
                        map!!["drama_id"].toString(),
                        map["index"].toString()
                    )
                }

                // Replaces the SDK's bottom overlay with like, follow and share buttons; any
                // exception, such as a null map or a non-numeric id, falls back to the SDK's
                // default view.
                override fun createCustomView(
                    customContainerView: ViewGroup?,
                    map: Map<String?, Any?>?
                ): View? {
                    try {
                        val dramaId = map!!["drama_id"].toString()
                        val contentView = LayoutInflater.from(mContext)
                            .inflate(R.layout.layout_detail_custom_view, null)
                        val tvZan = contentView.findViewById<TextView>(R.id.tv_zan)
                        val tvCollect = contentView.findViewById<TextView>(R.id.tv_collect)
                        val tvShare = contentView.findViewById<TextView>(R.id.tv_share)

                        // The initial states come from DramaLocalManager; the click handlers call
                        // the same methods with an extra true and take the returned value as the
                        // new state.
                        tvZan.isSelected = DramaLocalManager.setLikeStatus(this@DramaDetail2Activity,dramaId
                        ,map["index"].toString().toInt())
                        tvCollect.isSelected = DramaLocalManager.setFavorStatus(
                            this@DramaDetail2Activity,dramaId)
                        if (tvCollect.isSelected){
                            tvCollect.text = "已追剧"
                        }else{
                            tvCollect.text = "追剧"
                        }
                        // Fills the like counter for this drama through the view model.
                        viewModel.setDramaZanNumber(dramaId.toInt(),tvZan)
                        tvZan.setOnClickListener {
                            if (FastClickUtil.isFastClick()) {
                                return@setOnClickListener
                            }
                            tvZan.isSelected = DramaLocalManager.setLikeStatus(this@DramaDetail2Activity,dramaId
                                , map["index"].toString().toInt(),true)
                            try {
                                if (tvZan.isSelected){
                                    tvZan.text = (tvZan.text.toString().toInt() + 1).toString()
                                }else{
                                    // Unliking subtracts one but never goes below zero: "5"
                                    // becomes "4", while "1" and "0" both become "0". A
                                    // non-numeric count throws, is swallowed and stays unchanged.
                                    tvZan.text = if (tvZan.text.toString().toInt()-1 > 0) (tvZan.text.toString().toInt()-1).toString() else 0.toString()
                                }
                            }catch (e: Exception){ }

                        }
                        tvCollect.setOnClickListener {
                            if (FastClickUtil.isFastClick()) {
                                return@setOnClickListener
                            }
                            tvCollect.isSelected = DramaLocalManager.setFavorStatus(this@DramaDetail2Activity,dramaId,true)
                            if (tvCollect.isSelected){
                                tvCollect.text = "已追剧"
                            }else{
                                tvCollect.text = "追剧"
                            }
                        }
                        tvShare.setOnClickListener {
                            if (FastClickUtil.isFastClick()) {
                                return@setOnClickListener
                            }
                            // Sharing leaves the screen and pauses the video, so the interstitial
                            // is turned off first.
                            needShowInter = false
                            Utils.dramaShare(this@DramaDetail2Activity,dramaId,
                                map["title"].toString(),map["cover_image"].toString())
                        }
                        return contentView
                    } catch (e: Exception) {
                        return super.createCustomView(customContainerView, map)
                    }
                }
            }))
        // Draw ads are inserted only for non-VIP users with a positive interval, which also keeps
        // getDrawList from dividing by zero.
        if (MyApp.dramaDrawInterval > 0 && !isVip) {
            detailConfig.adCustomProvider(object : IDJXDramaAdCustomProvider {
                override fun getDetailDrawAdPositions(): List<Int> {
                    return getDrawList() //配置广告插入位置
                }

                override fun getDetailAdDrawView(): IDJXCustomView {
                    return DramaDrawAdView(this@DramaDetail2Activity)
                }
            })
        }
        dramaInfo?.let {
            dpWidget = DJXSdk.factory().createDramaDetail(
                DJXWidgetDramaDetailParams.obtain(
                    it.id, if (targetIndex == 0) it.index else targetIndex, detailConfig
                )
            )
        }
    }
    /**
     * Fills each ad slot the SDK inserts between episodes with a freshly loaded draw ad.
     */
    class DramaDrawAdView(mContext: Activity) : IDJXCustomView {
        private var myListener: IDJXCustomView.IDJXNotifyListener? = null
        val mContext = mContext
        override fun notifyListener(viewListener: IDJXCustomView.IDJXNotifyListener?) {
            this.myListener = viewListener
        }

        /**
         * Each bind inflates a new container and starts a new ad load; if loading fails, the
         * fl_draw frame stays empty.
         */
        override fun bindHolder(position: Int, index: Int): View? {
            val contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_detail_custom_draw, null)
            val flDraw = contentView.findViewById<FrameLayout>(R.id.fl_draw)
            DrawSigMobUtils.getInstance()!!.loadDrawAd(mContext, object : OnInteractionAdListener {
                override fun onRenderSuccess(view: View?) {
                    if (view != null) {
                        // Clears the frame first so a late render never stacks two ads.
                        flDraw.removeAllViews()
                        flDraw.addView(view)
                    }
                }

                override fun onError() {
                }
            })
            return contentView
        }
        override fun createHolder(position: Int, index: Int) {}
        override fun selectHolder(position: Int, index: Int) {}
        override fun onDestroy() {}
    }

    /**
     * Unlock popup for users who can only unlock through VIP.
     */
    private fun showJustVipPop(callback: IDJXDramaUnlockListener.UnlockCallback) {
        needShowInter = false
        unlockVipPop = DramaUnlockVipPop(mContext)
        unlockVipPop!!.setPopupListener(object : OnPopupListener {
            override fun onNext() {
                // Only posts the open-VIP event; the popup stays open and the SDK callback stays
                // pending here.
                EventBus.getDefault().post(MessageEvent(104,"open_vip"))
            }

            override fun onClose() {
                // Cancelling returns the player to the last played episode before the unlock
                // callback is cancelled.
                dpWidget!!.setCurrentDramaIndex(oldNumber)
                unlockVipPop!!.dismiss()
                callback.onCancel()
                needShowInter = true
            }

        })
        XPopup.Builder(mContext)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .asCustom(unlockVipPop).show()
    }

    //判断广告插入是否符合条件
    private fun pauseNeedShowInters() {
        try {
            if (!needShowInter) return
            if (isVip) return
            // The 500 ms delay lets onStop run first when the pause comes from leaving the screen,
            // so no interstitial appears over another screen.
            mHandler.postDelayed({
                if (!isStop){
                    CsjUtils.showToBidInters(this)
                    Log.e("****插屏","111111")
                }
            }, 500)
        }catch (e: Exception){}

    }

    override fun onResume() {
        super.onResume()
        isStop = false
    }

    override fun onStop() {
        super.onStop()
        // Read by the delayed interstitial check in pauseNeedShowInters.
        isStop = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(messageEvent: MessageEvent) {
        // Only event 101 is handled here, and init ignores repeats.
        if (messageEvent.type == 101) init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Notifies subscribers with event 401 before the screen goes away.
        EventBus.getDefault().post(MessageEvent(401,"refresh_follow_list"))
        // Drops a pending interstitial and the banner reload loop so neither runs after destroy.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Before playback, marks episodes 1 through the drama's unlockIndex as unlocked in the local
     * cache.
     */
    fun addUnlockList() {
        try {
            if (dramaInfo == null) return
            // Skips the work when the unlock index is already cached.
            if (DramaLocalManager.isUnlock(dramaInfo!!.id,dramaInfo!!.unlockIndex)) return
            val unlockIndex = dramaInfo!!.unlockIndex
            if (unlockIndex <=0) return
            var i = 0
            // i is compared before it is increased, so the body sees 1..unlockIndex; with
            // unlockIndex 3 it adds episodes 1, 2 and 3.
            while (i++ < unlockIndex) {//预加载
                DramaLocalManager.addUnlockNumber(dramaInfo!!.id, false, i)
            }
        }catch (e: Exception){}
    }
    /**
     * Loads a banner into fl_feeds and reschedules itself every dramaBannerInterval seconds,
     * whether the load succeeds or fails.
     */
    private fun loadBanner(){
        try {
            if (isVip) return
            // Checked again on every cycle, so a zero interval stops the reload loop.
            if (MyApp.dramaBannerInterval > 0){
                BannerCsjUtils.getInstance()!!.loadBannerAd(this,object : OnInteractionAdListener{
                    override fun onRenderSuccess(view: View?) {
                        if (view != null) {
                            findViewById<FrameLayout>(R.id.fl_feeds).removeAllViews()
                            findViewById<FrameLayout>(R.id.fl_feeds).addView(view)
                        }
                        // The seconds value becomes milliseconds: an interval of 30 reloads after
                        // 30000 ms, and only while the activity is not destroyed.
                        if (!isDestroyed) mHandler.postDelayed({ loadBanner() }, MyApp.dramaBannerInterval*1000.toLong())
                    }
                    override fun onError() {
                        if (!isDestroyed) mHandler.postDelayed({ loadBanner() }, MyApp.dramaBannerInterval*1000.toLong())
                    }

                })
            }
        }catch (e: Exception){}
    }
    /**
     * Lists the episode positions for draw ads as every multiple of dramaDrawInterval below 300:
     * an interval of 5 gives 5, 10, and so on up to 295.
     */
    private fun getDrawList() : List<Int> {
        val array : MutableList<Int> = ArrayList()
        var i = 0
        // The pre-increment starts the check at 1 and stops before 300.
        while (++i < 300){
            if (i % MyApp.dramaDrawInterval == 0){
                array.add(i)
            }
        }
        return array
    }
}
