/*
 * Embeds the SDK's vertical drama feed widget in the fl_drama container and overlays each video
 * with a custom panel showing title, episode, like count, follow and share controls. Play,
 * continue and over callbacks keep curDramaId current and feed DramaLocalManager's watch-time
 * tracking. Both the next button and the panel's watch button ask the SDK service for the drama by
 * id and open DramaDetail2Activity with it. The isJumpDetail flag is shared by the navigation
 * paths, setUserVisibleHint, share taps and event 102, and it lets videoPause skip the
 * interstitial ad for the pause that leaving the feed causes. Event 101 retries widget setup,
 * which only happens once the SDK has started.
 */
package com.veltazo.mzhd.ui2.fragment

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.IDJXWidgetFactory
import com.bytedance.sdk.djx.interfaces.listener.IDJXDrawListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams.DJXDramaEnterFrom
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams
import com.veltazo.mzhd.DefaultDrawListener
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.advert.CsjUtils
import com.veltazo.mzhd.base.BaseViewModelFragment
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.ui2.DramaDetail2Activity
import com.veltazo.mzhd.ui2.viewmodel.DramaViewModel
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.FastClickUtil
import com.veltazo.mzhd.utils.Utils
import com.veltazo.mzhd.utils.eventbus.MessageEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 竖屏短剧流
 */
class DramaDraw2Fragment : BaseViewModelFragment<DramaViewModel>() {

    /**
     * Stays null until initDramaDraw runs while the SDK reports a successful start; every later
     * use goes through a null-safe call.
     */
    private var mIDPWidget: IDJXWidget? = null                  // 沉浸式短剧模块
    /**
     * Replaced on each onDJXVideoPlay with the playing video's drama_id, so the next button always
     * targets the video that most recently started.
     */
    private var curDramaId = ""                                 // 当前短剧id
    /**
     * When true, the next call to videoPause clears it and returns without scheduling an ad.
     */
    var isJumpDetail: Boolean = false
    /**
     * Bound to the main looper so the delayed ad check in videoPause runs on the UI thread.
     */
    var mHandler: Handler = Handler(Looper.getMainLooper())
    //第一次暂停不执行暂停广告逻辑
    private var isFirst: Boolean = true

    override fun setLayoutId(): Int {
        return R.layout.fragment_drama_draw
    }

    override fun providerVMClass(): Class<DramaViewModel> {
        return DramaViewModel::class.java
    }

    override fun initView() {
        registerEventBus(this)
    }

    override fun initData() {
        initDramaDraw()
        // Resolves curDramaId into a full drama through the SDK service and opens the detail
        // screen with the first result. An empty result list or an error callback opens nothing.
        // Any exception, including one from parsing the id, is swallowed.
        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener {
            try {
                if (FastClickUtil.isFastClick()) return@setOnClickListener
                if (!AppUtils.isLogin(requireActivity(), true)) return@setOnClickListener
                if (DJXSdk.isStartSuccess()) {
                    DJXSdk.service()
                        .requestDrama(listOf(curDramaId.toLong()),
                            object : IDJXService.IDJXDramaCallback {
                                override fun onSuccess(
                                    dataList: List<DJXDrama>?,
                                    info: MutableMap<String, Any>?
                                ) {
                                    dataList?.takeIf { it.isNotEmpty() }?.first()
                                        ?.also {
                                            DramaDetail2Activity.setOuterDrama(it)
                                            DramaDetail2Activity.setEnterFrom(DJXDramaEnterFrom.DEFAULT)
                                            isJumpDetail = true
                                            // Returns from onSuccess if the fragment has detached
                                            // while the request was pending, after the drama and
                                            // flag were already set.
                                            val activity = activity ?: return
                                            val intent =
                                                Intent(activity, DramaDetail2Activity::class.java)
                                            activity.startActivityForResult(intent, 1001)
                                        }
                                }

                                override fun onError(code: Int, msg: String?) {}
                            })
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Forwards the visibility hint to the embedded widget fragment so its playback follows this
     * page. Hiding sets isJumpDetail, so the pause that hiding triggers shows no ad. Showing
     * clears it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            mIDPWidget?.let { it.fragment.setUserVisibleHint(true) }
        } else {
            mIDPWidget?.let { it.fragment.setUserVisibleHint(false) }
        }
        isJumpDetail = !isVisibleToUser
    }

    /**
     * 沉浸式短剧
     */
    private fun initDramaDraw() {
        // Guards against creating the widget twice. If the SDK has not started, nothing happens,
        // and event 101 can call this again later.
        if (mIDPWidget == null && DJXSdk.isStartSuccess()) {
            initDrawWidget()
            mIDPWidget?.let {
                // commitAllowingStateLoss lets the transaction run even when this is reached from
                // an event after the host's state was saved.
                childFragmentManager.beginTransaction()
                    .replace(R.id.fl_drama, it.fragment).commitAllowingStateLoss()
            }
        }
    }

    /**
     * 短剧作品组件 短剧视频流
     */
    private fun initDrawWidget(
        frees: Int = DramaLocalManager.FREE_EPISODE,
        lockSet: Int = DramaLocalManager.LOCK_SET
    ) {
        val factory: IDJXWidgetFactory = DJXSdk.factory()
        val params = DJXWidgetDrawParams.obtain()
        // The built-in title, like, favourite, info, entry and close elements are hidden because
        // createCustomView draws its own panel. dramaFree sets how many episodes are free,
        // defaulting to DramaLocalManager.FREE_EPISODE.
        params.adOffset(0)
            .drawContentType(1)
            .drawChannelType(1)
            .hideChannelName(true)
            .hideLikeButton(true)
            .hideFavorButton(true)
            .hideDramaInfo(true)
            .hideDramaEnter(true)
            .dramaFree(frees)
            .hideClose(true, null)
            .bottomOffset(0)
            .setEnterDelegate { context, drama, extentParam ->
                DramaDetail2Activity.setOuterDrama(drama)
                // Entries through the widget's own delegate are tagged as recently watched, unlike
                // the DEFAULT tag used by the button paths.
                DramaDetail2Activity.setEnterFrom(DJXDramaEnterFrom.DRAMA_HOME_RECENTLY_WATCHED)
                isJumpDetail = true
                val intent = Intent(context, DramaDetail2Activity::class.java)
                requireActivity().startActivityForResult(intent, 1001)
            }
            .listener(DefaultDrawListener(object : IDJXDrawListener() {
                override fun onDJXVideoPlay(extraData: MutableMap<String, Any>?) {
                    super.onDJXVideoPlay(extraData)
                    // Resets the start time on each play and again on continue, so the time
                    // reported at the end of a video is measured from the latest start or resume.
                    curDramaId = extraData!!["drama_id"].toString()
                    MyApp.setDrawCurDramaId(curDramaId)
                    DramaLocalManager.setDrawStartTime()
                }

                override fun onDJXVideoPause(extraData: MutableMap<String, Any>?) {
                    super.onDJXVideoPause(extraData)
                    videoPause()
                }

                override fun onDJXVideoContinue(extraData: MutableMap<String, Any>?) {
                    super.onDJXVideoContinue(extraData)
                    DramaLocalManager.setDrawStartTime()
                }

                override fun onDJXVideoOver(extraData: MutableMap<String, Any>?) {
                    super.onDJXVideoOver(extraData)
                    // The drama_id and index come from the SDK's extras map. A missing map throws
                    // here.
                    DramaLocalManager.reportDrawTime(
                        requireActivity(),
                        extraData!!["drama_id"].toString(),
                        extraData["index"].toString()
                    )
                }

                override fun createCustomView(
                    container: ViewGroup?,
                    extraData: MutableMap<String, Any>?
                ): View {
                    try {
                        // Any exception while building the panel falls through to the SDK's
                        // default view at the end of this method.
                        val dramaId = extraData!!["drama_id"].toString()
                        val view = LayoutInflater.from(requireContext())
                            .inflate(R.layout.layout_draw_custom_view, null)
                        view.findViewById<TextView>(R.id.tv_title).text =
                            extraData["title"].toString()
                        view.findViewById<TextView>(R.id.tv_episode).text =
                            "第${extraData["index"]}集"
                        view.findViewById<TextView>(R.id.tv_tip).text =
                            "${extraData["title"].toString()}·共${extraData["total"]}集"
                        view.findViewById<TextView>(R.id.tv_watch_action).setOnClickListener {
                            gotoDramaDetail(dramaId)
                        }
                        val tvZan = view.findViewById<TextView>(R.id.tv_zan)
                        val tvCollect = view.findViewById<TextView>(R.id.tv_collect)
                        val tvShare = view.findViewById<TextView>(R.id.tv_share)
                        // Called without the toggle argument, setLikeStatus is used here to read
                        // the stored like state for this drama and episode. The tap handler below
                        // passes true to flip it.
                        tvZan.isSelected = DramaLocalManager.setLikeStatus(
                            requireActivity(),
                            dramaId,
                            extraData["index"].toString().toInt()
                        )
                        tvCollect.isSelected =
                            DramaLocalManager.setFavorStatus(requireActivity(), dramaId)
                        if (tvCollect.isSelected) {
                            tvCollect.text = "已追剧"
                        } else {
                            tvCollect.text = "追剧"
                        }
                        // Fills tvZan's count through the view model. The tap handler adjusts that
                        // number locally.
                        viewModel.setDramaZanNumber(dramaId.toInt(), tvZan)
                        //点赞
                        tvZan.setOnClickListener {
                            if (FastClickUtil.isFastClick()) return@setOnClickListener
                            tvZan.isSelected = DramaLocalManager.setLikeStatus(
                                requireActivity(),
                                dramaId,
                                extraData["index"].toString().toInt(),
                                true
                            )
                            try {
                                if (tvZan.isSelected) {
                                    // Adjusts the shown count without a reload. For example, "5"
                                    // becomes "6" on like. On unlike, "1" becomes "0" because 1-1
                                    // is not above zero, and anything that would drop below zero
                                    // also shows "0". Non-numeric text throws and leaves the label
                                    // unchanged.
                                    tvZan.text = (tvZan.text.toString().toInt() + 1).toString()
                                } else {
                                    tvZan.text = if (tvZan.text.toString()
                                            .toInt() - 1 > 0
                                    ) (tvZan.text.toString().toInt() - 1).toString()
                                    else 0.toString()
                                }
                            } catch (_: Exception) {
                            }
                        }

                        //追剧
                        tvCollect.setOnClickListener {
                            if (FastClickUtil.isFastClick()) return@setOnClickListener
                            // Toggles the stored follow state, then picks the label from the
                            // returned value so the text always matches the selection.
                            tvCollect.isSelected =
                                DramaLocalManager.setFavorStatus(requireActivity(), dramaId, true)
                            if (tvCollect.isSelected) {
                                tvCollect.text = "已追剧"
                            } else {
                                tvCollect.text = "追剧"
                            }
                        }

                        //分享
                        tvShare.setOnClickListener {
                            if (FastClickUtil.isFastClick()) return@setOnClickListener
                            // Event 102 sets isJumpDetail through this fragment's own subscriber,
                            // so the pause caused by opening the share sheet does not show an
                            // interstitial.
                            EventBus.getDefault()
                                .post(MessageEvent(102, "no_show_inters"))
                            Utils.dramaShare(
                                requireActivity(), dramaId,
                                extraData["title"].toString(),
                                extraData["cover_image"].toString()
                            )
                        }
                        return view
                    } catch (e: Exception) {
                    }
                    return super.createCustomView(container, extraData)
                }
            }))
        mIDPWidget = factory.createDraw(params)
    }

    fun getCurDramaId(): String {
        return curDramaId
    }

    /**
     * The very first pause is ignored, and it also clears any pending jump flag. After that, a
     * flagged pause is consumed. Otherwise an interstitial is requested 500 ms later, but only if
     * the page is still visible then, since the hint may change within the delay.
     */
    fun videoPause() {
        Log.e("****", "进入暂停")
        if (isFirst){
            isFirst=false
            isJumpDetail=false
            return
        }
        if (isJumpDetail) {
            isJumpDetail = false
            return
        }
        mHandler.postDelayed({
            try {
                if (userVisibleHint) {
                    CsjUtils.showToBidInters(requireActivity())
                }
            } catch (_: Exception) {
            }
        }, 500)
    }

    /**
     * Same flow as the next button, but for the given drama id. Fast repeat taps and logged-out
     * users are turned away first, with isLogin called with true.
     */
    fun gotoDramaDetail(dramaId: String) {
        try {
            if (FastClickUtil.isFastClick()) return
            if (!AppUtils.isLogin(requireActivity(), true)) return
            if (DJXSdk.isStartSuccess()) {
                DJXSdk.service()
                    .requestDrama(listOf(dramaId.toLong()), object : IDJXService.IDJXDramaCallback {
                        override fun onSuccess(
                            dataList: List<DJXDrama>?,
                            info: MutableMap<String, Any>?
                        ) {
                            dataList?.takeIf { it.isNotEmpty() }?.first()?.also {
                                DramaDetail2Activity.setOuterDrama(it)
                                DramaDetail2Activity.setEnterFrom(DJXDramaEnterFrom.DEFAULT)
                                isJumpDetail = true
                                // Leaves onSuccess without navigating when the fragment is
                                // detached, though isJumpDetail is already set.
                                val activity = activity ?: return
                                val intent = Intent(activity, DramaDetail2Activity::class.java)
                                activity.startActivityForResult(intent, 1001)
                            }
                        }

                        override fun onError(code: Int, msg: String?) {}
                    })
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Delivered on the main thread. Type 101 retries widget setup, for example after the SDK
     * finishes starting. Type 102 marks the next pause as one to skip. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(messageEvent: MessageEvent) {
        try {
            if (messageEvent.type == 101) {
                initDramaDraw()
            } else if (messageEvent.type == 102) {
                isJumpDetail = true
            }
        } catch (e: Exception) {
        }
    }
}
