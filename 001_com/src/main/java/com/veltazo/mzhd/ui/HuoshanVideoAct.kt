package com.veltazo.mzhd.ui

import android.os.Bundle
import android.os.SystemClock
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPAdListener
import com.bytedance.sdk.dp.IDPDrawListener
import com.bytedance.sdk.dp.IDPWidget
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.base.BaseActivity
import com.veltazo.mzhd.sdk.DPHolder
import com.veltazo.mzhd.utils.toast

class HuoshanVideoAct : BaseActivity() {

    override fun setLayoutId(): Int = R.layout.act_yl_video

    /**
     * Elapsed-realtime millis of the last back press that triggered a feed refresh; it starts at
     * -1 and is compared against the next press in onBackPressed.
     */
    private var mLastBackTime: Long = -1
    /**
     * Set only by initDrawWidget, so it stays null when the SDK is not initialized or building
     * throws first; the lifecycle and back handlers check it for null before use.
     */
    private var mIDPWidget: IDPWidget? = null
    private var videoFragment: Fragment? = null

    override fun intData() {}

    override fun initView() {
        // On SDK success the draw widget's fragment fills R.id.container; otherwise the activity
        // starts a fresh SDK init so a later launch can succeed, tells the user to retry and
        // closes.
        if (MyApp.isDpInitSuccess()) {
            try {
                initDrawWidget()
                videoFragment = mIDPWidget!!.fragment//显示短视频
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                // commitAllowingStateLoss lets the transaction go through even when the activity
                // state has already been saved.
                fragmentTransaction.replace(
                    R.id.container,
                    videoFragment!!
                ).commitAllowingStateLoss()
            } catch (e: Exception) {
                // Any failure while building the widget or committing the fragment only shows a
                // toast, and the activity stays open with an empty container.
                toast("获取短视频发生错误!")
            }
        } else {
            DPHolder.getInstance()!!.init(MyApp.getInstance())
            toast("短视频初始化失败，请重试！")
            finish()
        }

        // The back image finishes directly, bypassing the press-twice logic in onBackPressed.
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mIDPWidget != null) {
            // Passes each activity resume to the widget fragment by a direct call; onPause below
            // does the same for pauses.
            mIDPWidget!!.fragment.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (mIDPWidget != null) {
            mIDPWidget!!.fragment.onPause()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //不保存fragment状态
        outState.putParcelable("android:support:fragments", null)
    }

    /**
     * 初始化短视频Fragment
     */
    private fun initDrawWidget() {
        val builder = DPWidgetDrawParams.obtain()
        // Hides the widget's close control and passes no listener for it.
        builder.hideClose(true, null)
        // Every draw and ad callback below is left empty, so feed and ad events are received
        // without any action.
        builder.listener(object : IDPDrawListener() {
            override fun onDPRequestSuccess(list: List<Map<String, Any>>) {

            }

            override fun onDPRequestStart(map: Map<String, Any>?) {

            }

            override fun onDPRequestFail(code: Int, msg: String, map: Map<String, Any>?) {

            }

            override fun onDPVideoCompletion(map: Map<String, Any>) {

            }

            override fun onDPVideoContinue(map: Map<String, Any>) {

            }

            override fun onDPVideoOver(map: Map<String, Any>) {

            }

            override fun onDPVideoPause(map: Map<String, Any>) {

            }

            override fun onDPVideoPlay(map: Map<String, Any>) {

            }

            override fun onDPPageChange(position: Int) {

            }

            override fun onDPPageChange(position: Int, map: Map<String, Any>) {
            }

            override fun onDPClickAvatar(map: Map<String, Any>) {

            }

            override fun onDPClickLike(isLike: Boolean, map: Map<String, Any>) {

            }

            override fun onDPClickComment(map: Map<String, Any>) {

            }

            override fun onDPClickAuthorName(map: Map<String, Any>) {

            }

            override fun onDPClose() {

            }

            override fun onDPReportResult(isSucceed: Boolean) {

            }

            override fun onDPReportResult(isSucceed: Boolean, map: Map<String, Any>) {

            }

            override fun onDPRefreshFinish() {

            }
        })

        builder.adListener(object : IDPAdListener() {
            override fun onDPAdPlayComplete(map: Map<String, Any>) {

            }

            override fun onDPAdPlayContinue(map: Map<String, Any>) {

            }

            override fun onDPAdPlayPause(map: Map<String, Any>) {

            }

            override fun onDPAdPlayStart(map: Map<String, Any>) {

            }

            override fun onDPAdRequestFail(code: Int, msg: String, map: Map<String, Any>) {

            }

            override fun onDPAdRequestSuccess(map: Map<String, Any>) {

            }

            override fun onDPAdRequest(map: Map<String, Any>) {

            }

            override fun onDPAdShow(map: Map<String, Any>) {

            }

            override fun onDPAdClicked(map: Map<String, Any>) {

            }

            override fun onDPAdFillFail(map: Map<String, Any>) {

            }

        })
        // Runs after both listeners are set on the builder, because the widget is built from these
        // params.
        mIDPWidget = DPHolder.getInstance()!!.buildDrawWidget(builder)
    }

    override fun onBackPressed() {
        // The widget can veto back; with no widget the default back applies. Otherwise, a press
        // more than 3000 ms after the last recorded one refreshes the feed, and a press within
        // that window exits. For example, presses at 10000 and 12500 ms give a refresh, then an
        // exit; presses at 10000 and 14000 ms give two refreshes.
        if (null != mIDPWidget && !mIDPWidget!!.canBackPress()) {
            return;
        }

        if (null == mIDPWidget) {
            super.onBackPressed()
            return;
        }

        val currentTime = SystemClock.elapsedRealtime();
        if (currentTime - mLastBackTime > 3000L) {
            mLastBackTime = currentTime;
            mIDPWidget!!.backRefresh()
        } else {

            super.onBackPressed()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call skips destroy when no widget was ever built.
        mIDPWidget?.destroy()
    }
}
