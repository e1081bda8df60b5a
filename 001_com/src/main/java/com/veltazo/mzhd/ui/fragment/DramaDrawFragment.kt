/*
 * Embeds the DJX SDK's short-drama vertical feed as a child fragment and passes its playback
 * events to the host activity and to DramaLocalManager tracking. initData builds the widget once
 * the SDK has started, then wires a next button that looks up the drama now playing and opens the
 * detail screen. The widget's play callback stores curDramaId, which the button, the page-change
 * event and the host status query all read. isJumpDetail is set whenever the detail screen opens,
 * so the next pause does not notify the host activity.
 */
package com.veltazo.mzhd.ui.fragment

import android.content.Intent
import android.util.Log
import android.widget.TextView
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.interfaces.listener.IDJXDrawListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams
import com.veltazo.mzhd.DefaultDrawListener
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.base.BaseFragment
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.ui.MainWebViewAct
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus

/**
 * 短剧
 */
class DramaDrawFragment: BaseFragment() {

    /**
     * Stays null if the SDK had not started when initDramaDraw ran; visibility forwarding then
     * does nothing.
     */
    private var mIDPWidget: IDJXWidget? = null
    /**
     * Empty until the first play event; toLong on an empty id throws, the click handler's catch
     * absorbs it, and the click does nothing.
     */
    var curDramaId: String = ""
        private set
    /**
     * One-shot flag that videoPause reads and clears.
     */
    var isJumpDetail: Boolean = false

    override fun setLayoutId(): Int {
        return R.layout.fragment_drama_draw
    }

    override fun initView() {

    }

    override fun initData() {
        initDramaDraw()

        // view!! requires initData to run while the fragment's view exists.
        view!!.findViewById<TextView>(R.id.tv_next).setOnClickListener {
            try {
                if (DJXSdk.isStartSuccess()) {
                    DJXSdk.service().requestDrama(
                        listOf(curDramaId.toLong()),
                        object : IDJXService.IDJXDramaCallback {
                            override fun onSuccess(list: List<DJXDrama>?, info: MutableMap<String, Any>?) {
                                //当前剧
                                val dramaCurInfo = list?.let { it.ifEmpty { null } }?.first()
                                if (dramaCurInfo != null) {
                                    DramaDetailActivity.outerDrama = dramaCurInfo
                                    DramaDetailActivity.enterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT
                                    // Set before launching, so the pause caused by leaving the
                                    // feed is skipped in videoPause.
                                    isJumpDetail = true
                                    val intent = Intent(activity, DramaDetailActivity::class.java)
                                    // Launched through the hosting activity, so the 1001 result is
                                    // delivered to the activity, not to this fragment.
                                    activity!!.startActivityForResult(intent, 1001)
                                }
                            }

                            // Request failures are ignored and the button has no visible effect.
                            override fun onError(code: Int, msg: String?) {

                            }
                        }
                    )
                }
            } catch (e: Exception) {

            }
        }
    }

    /*--------------短剧部分--------------*/
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Forwards visibility to the widget's own fragment so it can react when the tab is shown
        // or hidden.
        if (isVisibleToUser) {
            if (mIDPWidget != null) {
                mIDPWidget!!.fragment.setUserVisibleHint(true)
            }
        } else {
            if (mIDPWidget != null) {
                mIDPWidget!!.fragment.setUserVisibleHint(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun initDramaDraw() {
        // Creates the widget at most once; if the SDK has not started, no widget is created here.
        if (mIDPWidget == null && DJXSdk.isStartSuccess()) {
            initDrawWidget()
            mIDPWidget?.let {
                // commitAllowingStateLoss lets the transaction run even after the activity's state
                // has been saved.
                childFragmentManager.beginTransaction().replace(R.id.fl_drama, it.fragment)
                    .commitAllowingStateLoss()
            }
        }
    }

    private fun initDrawWidget(
        freeEpisodes: Int = DramaLocalManager.FREE_EPISODE,
        lockSet: Int = DramaLocalManager.LOCK_SET
    ) {
        val widgetFactory = DJXSdk.factory()
        val drawParams = DJXWidgetDrawParams.obtain()
        drawParams.adOffset(0)
        drawParams.drawContentType(1)
        drawParams.drawChannelType(1)
        drawParams.hideChannelName(true)    //隐藏 tab
        drawParams.hideLikeButton(true)     //爱心
        drawParams.hideFavorButton(true)    //收藏
        drawParams.hideDramaInfo(true)      //隐藏短剧信息
        drawParams.hideDramaEnter(true)     //隐藏短剧enter
        drawParams.dramaFree(freeEpisodes)  //免费集数
        //右上角关闭按钮
        drawParams.hideClose(false, null)
        // Taps on a drama entry in the feed open the detail screen, tagged as entered from
        // recently watched.
        drawParams.setEnterDelegate { context, drama, _ ->
            //跳转到详情
            DramaDetailActivity.outerDrama = drama
            DramaDetailActivity.enterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DRAMA_HOME_RECENTLY_WATCHED
            isJumpDetail = true
            val intent = Intent(context, DramaDetailActivity::class.java)
            requireActivity().startActivityForResult(intent, 1001)
        }

        drawParams.listener(DefaultDrawListener(object : IDJXDrawListener() {
            override fun onDJXPageChange(position: Int, extraInfo: MutableMap<String, Any>?) {
                super.onDJXPageChange(position, extraInfo)
                // Sends the id stored by the most recent play event.
                EventBus.getDefault().post(MessageEvent(201, curDramaId))
            }

            override fun onDJXVideoPause(extraInfo: MutableMap<String, Any>?) {
                super.onDJXVideoPause(extraInfo)
                videoPause()
                //统计观看时长
                DramaLocalManager.addTime()
                //记录首页短剧播放状态
                DramaLocalManager.homeDramaPause()
            }

            override fun onDJXVideoContinue(extraInfo: MutableMap<String, Any>?) {
                super.onDJXVideoContinue(extraInfo)
                //记录首页短剧播放状态
                DramaLocalManager.homeDramaContinue()
            }

            override fun onDJXVideoPlay(extraInfo: MutableMap<String, Any>?) {
                super.onDJXVideoPlay(extraInfo)
                // extraInfo!! throws if the SDK passes no map; a missing key becomes the text
                // "null".
                curDramaId = extraInfo!!["drama_id"].toString()
                MyApp.drawCurDramaId = curDramaId
                //调用宿主，获取爱心和收藏状态
                getLikeCollectStatus()
                //开始计时
                DramaLocalManager.starTime()
                //记录首页播放的短剧
                DramaLocalManager.homeDramaPlayTime(extraInfo["drama_id"].toString(), extraInfo["index"].toString())
                //刷新标题
                try {
                    // requireView throws when the view is gone, so the label updates are wrapped
                    // in try.
                    requireView().findViewById<TextView>(R.id.tv_title).text = extraInfo["title"].toString()
                    // For example, index 3 and total 40 show 第3集 and 共40集.
                    requireView().findViewById<TextView>(R.id.tv_number).text = "第${extraInfo["index"]}集"
                    requireView().findViewById<TextView>(R.id.tv_total).text = "共${extraInfo["total"]}集"
                } catch (e: Exception) {

                }
                Log.e("****", "当前播放：$curDramaId")
            }
        }))


        mIDPWidget = widgetFactory.createDraw(drawParams)
    }

    /**
     * 视频暂停
     */
    fun videoPause() {
        // The first pause after a detail jump is swallowed and the flag is reset.
        if (isJumpDetail) {
            isJumpDetail = false
            return
        }
        // Only the visible tab notifies the host; the cast requires the activity to be
        // MainWebViewAct.
        if (userVisibleHint) {
            (activity as MainWebViewAct).dramaOnPause()
        }
    }

    /*--------------短剧结束--------------*/

    /**
     * 给宿主H5获取爱心和收藏状态
     */
    fun getLikeCollectStatus() {
        (activity as MainWebViewAct).getZanCollectStatus(curDramaId)
    }
}
