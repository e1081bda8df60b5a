/*
 * Hosts the main H5 page in an X5 WebView and lays native short-drama, popup and ad views over it.
 * JavaScript calls come in through the ZsInterface bridge and the WebViewModel LiveData, and
 * native actions go back to the page as named callbacks through AppUtils.postCallback. EventBus
 * messages from other screens are turned into those callbacks or into changes to the drama
 * fragment. A main-thread handler runs the delayed UI steps, such as the resume refresh, the
 * last-watched card and the pause report. The static instance and lastDramaInfo let other classes
 * reach this activity and the last drama shown.
 */
package com.veltazo.mzhd.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lahm.library.EasyProtectorLib
import com.lxj.xpopup.XPopup
import com.tencent.smtt.sdk.WebView
import com.vise.utils.view.DialogUtil
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.advert.tobid.NewInterSigMobUtils
import com.veltazo.mzhd.advert.tobid.RewardSigMobUtils
import com.veltazo.mzhd.base.BaseViewModelActivity
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.sdk.WechatPaySDK
import com.veltazo.mzhd.ui.ad.FeedsAct
import com.veltazo.mzhd.ui.fragment.DramaDetailActivity
import com.veltazo.mzhd.ui.fragment.DramaFragment
import com.veltazo.mzhd.ui.popup.NewUserPopup
import com.veltazo.mzhd.ui.popup.OnPopupListener
import com.veltazo.mzhd.ui.popup.RewardPopup
import com.veltazo.mzhd.ui.webjs.WebViewModel
import com.veltazo.mzhd.ui.webjs.ZsInterface
import com.veltazo.mzhd.utils.AppManager
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.Utils
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import com.veltazo.mzhd.utils.extension.CheckPhoneState
import com.veltazo.mzhd.utils.loadImageRound
import com.veltazo.mzhd.utils.toast
import com.veltazo.mzhd.view.MySwipeRefreshLayout
import com.veltazo.mzhd.view.x5.FullscreenHolder
import com.veltazo.mzhd.view.x5.IWebViewActivity
import com.veltazo.mzhd.view.x5.X5WebChromeClient
import com.veltazo.mzhd.view.x5.X5WebView
import com.veltazo.mzhd.view.x5.X5WebViewClient

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Implements IWebViewActivity so the X5 chrome and web clients can drive the progress, visibility
 * and fullscreen video callbacks below.
 */
class MainWebViewAct : BaseViewModelActivity<WebViewModel>(), IWebViewActivity {

    /**
     * Assigned in initView; onKeyDown, onActivityResult and hideCustomView use it, so they must
     * not run before initView.
     */
    lateinit var mWebChromeClient: X5WebChromeClient

    /**
     * Stays null until fullViewAddView creates a FullscreenHolder; until then getVideoFullView
     * falls back to the fl_video layout.
     */
    private var videoFullView: FrameLayout? = null//全屏时视频加载view

    var webView: X5WebView? = null
    private var videoFragment: Fragment? = null
    private var dramaFragment: DramaFragment? = null

    /**
     * True between onStop and the next onResume; dramaOnPause checks it so no pause is reported
     * while the activity is in the background.
     */
    private var isStop = false
    /**
     * Makes hideProgressBar refresh the drama history and load the last-watched drama only on the
     * first page load of this activity instance.
     */
    private var isFirst = true

    /**
     * A single main-looper handler for every delayed UI task; removeCallbacksAndMessages(null) in
     * hideDrama and event 110 cancels all of them at once, including the last-drama card timers
     * and the pause report.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * The JS callback name saved by startFeedsAdActivity and reused when the watch time comes back
     * in callbackFeedsTimes; it stays empty until the first call.
     */
    private var feedAdMethod: String = ""

    companion object {
        /**
         * Set in initView, so code outside this activity can call its public methods.
         */
        @SuppressLint("StaticFieldLeak")
        var instance: MainWebViewAct? = null

        /**
         * The drama behind the last-watched card and the floating button; setHomeDramaInfo sets
         * it, and hideFloat and the float play click clear it, so setFloatDrama shows nothing once
         * it is null.
         */
        var lastDramaInfo: DJXDrama? = null
    }

    override fun providerVMClass(): Class<WebViewModel> = WebViewModel::class.java

    override fun setLayoutId(): Int = R.layout.act_main_webview

    /**
     * The order matters: the chrome client, the web client and the JS bridge are attached before
     * startLoadWebview loads the page, so the first page can already call into native code.
     */
    override fun initView() {
        instance = this
        registerEventBus(this)
        webView = findViewById(R.id.web_view)
        mWebChromeClient = X5WebChromeClient(this)
        webView!!.webChromeClient = mWebChromeClient
        webView!!.webViewClient = X5WebViewClient(this)
        // The bridge receives the web view and the view model, so JS requests end up in the
        // LiveData that intData observes.
        webView!!.addJavascriptInterface(
            ZsInterface(
                this,
                webView!!,
                viewModel
            ), "tv91"
        )
        // The pull gesture is turned off; hideProgressBar still clears isRefreshing after each
        // page load.
        findViewById<MySwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false
        // Wires the hidden URL panel before the default page is loaded.
        testForDebug()
        startLoadWebview()
    }

    fun startLoadWebview() {
        // The dialog shown here is dismissed in hideProgressBar when the page reports that it has
        // finished.
        showProgressDialog()
        webView!!.loadUrl("http://h5.example")
        // Attaches the drama fragment now when the DJX SDK has already started; otherwise event
        // 101 attaches it later.
        initDramaDraw()
        //先加载激励视频
        RewardSigMobUtils.instance!!.preLoadReward(this)

        // The instance accessors are force-unwrapped, so both ad helpers must already exist when
        // this runs.
        NewInterSigMobUtils.instance!!.preLoad(this)
    }

    fun getCurWebView(): X5WebView? {
        return webView
    }

    override fun intData() {
        findViewById<MySwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            webView?.reload()
        }
        // Only image hits are saved and consumed by returning true; any other hit type returns
        // false, so the default long-press handling goes on.
        webView!!.setOnLongClickListener { view ->
            val result = webView?.hitTestResult
            if (null == result) return@setOnLongClickListener false
            if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                val url = result.extra!!
                viewModel.saveImage(mContext, url)
                return@setOnLongClickListener true
            }
            false
        }
        // isFit comes from the base class; the page only chooses dark or light status bar content.
        viewModel.statusBarLD.observe(this) { isDark -> setStatusBar(isFit, isDark) }

        viewModel.showVideoLD.observe(this) { }

        viewModel.closeVideoLD.observe(this) {
            hideVideo()
        }

        //h5回调
        viewModel.ldH5Request.observe(this) { requestInfo ->
            requestInfo?.run {
                try {
                    Log.e("********", requestInfo.result)
                    webView!!.quickCallJs(requestInfo.method, requestInfo.result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        viewModel.saveImageLD.observe(this, androidx.lifecycle.Observer {
            if (it) {
                toast("保存成功！")
            } else {
                toast("保存失败！")
            }
        })

        // A non-empty value lifts fl_native_ad by MyApp.bannerBottom dp: for example 50 dp becomes
        // 150 px on a density-3 screen. If the parent's layout params are not RelativeLayout's,
        // the cast fails and is ignored. An empty value hides the ad frame.
        viewModel.showNativeAdLD.observe(this, androidx.lifecycle.Observer {
            if (!TextUtils.isEmpty(it)) {
                try {
                    val layoutParams =
                        findViewById<FrameLayout>(R.id.fl_native_ad).layoutParams
                    val params =
                        layoutParams as RelativeLayout.LayoutParams
                    params.bottomMargin =
                        Utils.dp2px(mContext, MyApp.bannerBottom.toFloat()).toInt()
                    findViewById<FrameLayout>(R.id.fl_native_ad).layoutParams =
                        params
                } catch (_: Exception) {

                }
            } else {
                findViewById<FrameLayout>(R.id.fl_native_ad).visibility =
                    View.GONE
            }
        })


        findViewById<Button>(R.id.btn_hide).setOnClickListener {
        }
        findViewById<Button>(R.id.btn_show).setOnClickListener {
            // A test trigger that opens the new-user popup with a fixed amount and callback name.
            showNewUserPop("2888", "method")
        }

        // Opens the last-watched drama in detail with request code 1001, so its watch time comes
        // back through onActivityResult. The float is hidden, and lastDramaInfo is cleared even
        // when nothing was opened or an error was swallowed.
        findViewById<ImageView>(R.id.img_float_play).setOnClickListener {
            try {
                if (lastDramaInfo != null) {
                    dramaFragment?.setJumpDetailStatus()
                    DramaDetailActivity.outerDrama = lastDramaInfo
                    startActivityForResult(
                        Intent(this, DramaDetailActivity::class.java),
                        1001
                    )
                }
                findViewById<RelativeLayout>(R.id.rl_last_drama).visibility =
                    View.GONE
            } catch (_: Exception) {

            }
            lastDramaInfo = null
        }
        findViewById<ImageView>(R.id.img_float_close).setOnClickListener { hideFloat() }
        //初始化微信SDk
        WechatPaySDK.initApi(this)
    }

    /**
     * Uses replace, so calling this again, as event 101 does, swaps in a new DramaFragment instead
     * of stacking a second one; when the SDK has not started, dramaFragment stays as it was.
     */
    fun initDramaDraw() {
        if (DJXSdk.isStartSuccess()) {
            //初始化短剧
            dramaFragment = DramaFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, dramaFragment!!).commitAllowingStateLoss()
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so an environment that fails a check shows the exit dialog again
        // each time the user returns.
        checkValidPhone()
        isStop = false
        try {
            webView!!.onResume()
            // The flag is consumed once; the fragment's like and collect status is refetched 800
            // ms later through the shared handler.
            if (MyApp.isNeedRefreshLCStatus) {
                MyApp.isNeedRefreshLCStatus = false
                mHandler.postDelayed(
                    {
                        dramaFragment?.getLikeCollectStatus()
                    }, 800
                )
            }
        } catch (_: Exception) {

        }
    }

    /**
     * The checks run in order and stop at the first failure, which shows a blocking dialog and
     * returns false. An exception from any check skips the remaining ones and the method returns
     * true.
     */
    private fun checkValidPhone(): Boolean {
        try {
            //模拟器
            if (EasyProtectorLib.checkIsRunningInEmulator(this, null)) {
                showExitDialog("你使用的是模拟器，请关闭")
                return false
            }
            //root
            if (EasyProtectorLib.checkIsRoot()) {
                showRootDialog()
                return false
            }
            if (CheckPhoneState.checkXposedExists()) {
                showExitDialog("你使用的是Xposed设备，请关闭")
                return false
            }

            //无障碍
            if (!TextUtils.isEmpty(CheckPhoneState.isAccessibilityEnabled(this))) {
                showExitDialog("请关闭所有无障碍辅助功能")
                return false
            }
            //是否打开调试
            if (CheckPhoneState.usbStatus(this)) {
                showExitDialog("检查到您的手机打开了USB调试，\n请关闭USB调试后继续使用本软件")
                return false
            }
            if (AppUtils.isWifiProxy(this)) {
                showExitDialog("网络异常，请确认是否使用了VPN")
                return false
            }
        } catch (_: Exception) {
        }

        return true
    }

    /**
     * Cannot be cancelled, so the only way out is the button, which closes this activity.
     */
    private fun showExitDialog(msg: String) {
        DialogUtil.dialogBuilder(this, "提醒", msg)
            .setCancelable(false)
            .setPositiveButton("确定") { di, i ->
                di.dismiss()
                finish()
            }
            .show()
    }

    private fun showRootDialog() {
        DialogUtil.dialogBuilder(this, "提醒", "请关闭Root之后再试")
            .setCancelable(false)
            .setPositiveButton("确定") { di, i ->
                di.dismiss()
                finish()
            }
            .show()
    }

    override fun onPause() {
        super.onPause()
        try {
            webView!!.onPause()
        } catch (_: Exception) {

        }
    }

    override fun onStop() {
        super.onStop()
        // Read by the delayed check in dramaOnPause.
        isStop = true
        Log.e("******", "调用stop")
    }

    /**
     * Called through IWebViewActivity when the page is done. It ends both the refresh spinner and
     * the dialog, and flags the follow list for refresh on every load. The history refresh and
     * last-drama lookup run only on the first load because of isFirst.
     */
    override fun hideProgressBar() {
        findViewById<MySwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        dismissProgressDialog()
        //每次主页刷新，告诉加载成功后，把用户的追剧列表刷新下
        MyApp.needRefreshFollowList = true
        try {
            if (isFirst) {
                isFirst = false
                dramaFragment?.refreshHis()
                setLastDrama()
            }
        } catch (_: Exception) {

        }
    }

    override fun showWebView() {
        webView!!.visibility = View.VISIBLE
    }

    override fun hideWebView() {
        webView!!.visibility = View.GONE
    }

    override fun getActivity(): Activity {
        return this
    }

    /**
     * Back goes first to leaving fullscreen video, then to web history, and only then finishes.
     * After handleFinish it still returns false, so the default back handling also runs. Other
     * keys return false untouched.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //全屏播放状态下,按返回键,退出全屏播放
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebChromeClient.inCustomView()) {
                hideCustomView()
                return true
            } else if (webView!!.canGoBack()) {
                webView!!.goBack()
                return true
            } else {
                handleFinish()
            }
        }
        return false
    }

    /**
     * Request code 1001 is shared by DramaDetailActivity and FeedsAct, and only RESULT_OK is used.
     * For example, timer_end = 45 posts "45" to feedAdMethod. A missing extra gives 0, and a null
     * intent is swallowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == X5WebChromeClient.FILE_CHOOSER_RESULT_CODE) {
            mWebChromeClient.onFileChooserResult(data, resultCode)
        } else if (requestCode == X5WebChromeClient.FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5) {
            mWebChromeClient.onFileChooserResultForAndroid5(data, resultCode)
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            //从分集页面回传的观看时间
            try {
                callbackFeedsTimes(data!!.getIntExtra("timer_end", 0))
            } catch (_: Exception) {

            }
        }
    }

    override fun getVideoFullView(): FrameLayout? {
        // The holder created for the last fullscreen video wins over the layout's fl_video.
        return videoFullView ?: findViewById(R.id.fl_video)
    }

    fun setVideoFullView(videoFullView: FrameLayout?) {
        this.videoFullView = videoFullView
    }

    override fun showVideoFullView() {
        getVideoFullView()!!.visibility = View.VISIBLE
    }

    override fun hideVideoFullView() {
        getVideoFullView()!!.visibility = View.GONE
    }

    override fun startProgress(progress: Int) {
    }

    /**
     * Each call creates a new FullscreenHolder, replaces videoFullView, puts the video view in it
     * and adds it over the whole window through the decor view.
     */
    override fun fullViewAddView(view: View) {
        val decor = window.decorView as FrameLayout
        setVideoFullView(FullscreenHolder(this))
        getVideoFullView()!!.addView(view)
        decor.addView(getVideoFullView())
    }

    fun handleFinish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition()
        } else {
            finish()
        }
    }

    /**
     * Besides closing the custom view, this forces portrait again, undoing any rotation used for
     * fullscreen playback.
     */
    fun hideCustomView() {
        mWebChromeClient.onHideCustomView()
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Teardown runs before super.onDestroy: the fullscreen views are emptied, then the page is
     * blanked and loading stopped before the clients are detached and the view destroyed; the null
     * keeps later calls from using a destroyed view.
     */
    override fun onDestroy() {
        try {
            getVideoFullView()!!.removeAllViews()
            if (webView != null) {
                webView!!.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                webView!!.stopLoading()
                webView!!.webChromeClient = null
                webView!!.webViewClient = null
                webView!!.destroy()
                webView = null
            }
        } catch (_: Exception) {

        }
        super.onDestroy()
    }

    /**
     * The last URL entered is kept in SpUtil and prefilled on the next launch. Loading trims the
     * input; an empty field just closes the panel without loading or saving.
     */
    fun testForDebug() {
        if (!TextUtils.isEmpty(SpUtil.getString("sp.test.url"))) {
            findViewById<EditText>(R.id.et_url).setText(SpUtil.getString("sp.test.url"))
        }
        findViewById<FloatingActionButton>(R.id.fb_button).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_url).visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.btn_load).setOnClickListener {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_url).text.toString().trim())) {
                findViewById<RelativeLayout>(R.id.rl_url).visibility = View.GONE
                return@setOnClickListener
            }
            webView!!.loadUrl(findViewById<EditText>(R.id.et_url).text.toString().trim())
            SpUtil.put(
                "sp.test.url",
                findViewById<EditText>(R.id.et_url).text.toString().trim()
            )
            findViewById<RelativeLayout>(R.id.rl_url).visibility = View.GONE
        }
    }

    private fun setVideoType(type: Int = 1) {
    }

    /**
     * Acts only while ll_video is visible, and hides videoFragment only when one is set.
     */
    private fun hideVideo() {
        try {
            if (findViewById<LinearLayout>(R.id.ll_video).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.ll_video).visibility = View.GONE
                if (videoFragment != null) {
                    supportFragmentManager.beginTransaction()
                        .hide(videoFragment!!).commitAllowingStateLoss()
                    videoFragment!!.setUserVisibleHint(false)
                }
            }
        } catch (_: Exception) {

        }

    }

    /**
     * For example, startFeedsAdActivity("cb") passes timer_min = 3 to FeedsAct and remembers "cb"
     * for callbackFeedsTimes.
     */
    fun startFeedsAdActivity(method: String, times: Int = 3) {
        feedAdMethod = method
        startActivityForResult(
            Intent(getActivity(), FeedsAct::class.java)
                .putExtra("timer_min", times),
            1001
        )
    }

    fun callbackFeedsTimes(times: Int) {
        // The seconds are sent as a string with code 1 to the JS method saved by
        // startFeedsAdActivity, or to an empty name if it was never called.
        AppUtils.postCallback(webView!!, feedAdMethod, 1, times.toString(), "回传时间")
    }

    /**
     * Runs on the main thread. Types not listed are ignored, and any exception inside a branch is
     * swallowed so one bad message cannot crash the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(messageEvent: MessageEvent) {
        try {
            when (messageEvent.type) {
                //初始化短剧
                101 -> {
                    initDramaDraw()
                }
                103 -> {
                    if (dramaFragment != null)
                        dramaFragment!!.refreshHis()
                }
                //微信支付成功回调
                10000 -> {
                    // Sends the success callback only once: the method name is cleared right
                    // after, so a repeated 10000 event does nothing.
                    if (WechatPaySDK.methodName.isNotEmpty()) {
                        AppUtils.postCallback(
                            webView!!,
                            WechatPaySDK.methodName,
                            1,
                            "",
                            "支付成功"
                        )
                        WechatPaySDK.methodName = ""
                    }
                }

                //回调更新vip
                104 -> {
                    AppUtils.postCallback(webView!!, "gotoVip", 1, "", "跳转vip界面")
                }
                //回调登录
                10086 -> {
                    AppUtils.postCallback(webView!!, "goH5page", 1, "/login", "跳转登录")
                }

                112 -> jumpDramaTab()

                //分享
                105 -> share("${messageEvent.message}")
                //喜欢
                106 -> likeClick("${messageEvent.message}")
                //收藏/追剧
                107 -> collectClick("${messageEvent.message}")
                //获取点赞收藏状态
                108 -> getZanCollectStatus("${messageEvent.message}")
                //上次观看变化，播放器退出，再进入同一集的时候
                201 -> {
                    DramaLocalManager.homeDramaChangeReport(webView!!, "${messageEvent.message}")
                }
                //切换分集回调 用户从详情滑动切换，g要告知h5切换，
                202 -> {
                    DramaLocalManager.detailDramaChangeReport(webView!!)
                }
                //上报解锁
                113 -> reportUnlock("${messageEvent.message}")
                //h5log
                999 -> setH5Log("${messageEvent.message}")
                //详情页暂停
                111 -> dramaDetailPause()
                109 -> {
                }
                //隐藏悬浮的上次观看
                110 -> {
                    // Cancels every pending delayed task, including the last-drama card timers,
                    // before hiding the float.
                    mHandler.removeCallbacksAndMessages(null)
                    hideFloat()
                }
            }
        } catch (_: Exception) {

        }
    }

    /**
     * Always hides the drama fragment, even when ll_video was already gone. rl_last_drama is
     * hidden just before setFloatDrama, so the float shows again whenever lastDramaInfo is set.
     * Pending handler tasks are cancelled only when ll_video was visible.
     */
    @Suppress("DEPRECATION")
    fun hideDrama() {
        try {
            if (findViewById<LinearLayout>(R.id.ll_video).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.ll_video).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_last_drama).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_drama_info).visibility = View.GONE
                mHandler.removeCallbacksAndMessages(null)
            }
            if (dramaFragment != null) {
                dramaFragment!!.setUserVisibleHint(false)
                supportFragmentManager.beginTransaction()
                    .hide(dramaFragment!!).commitAllowingStateLoss()
            }
            findViewById<RelativeLayout>(R.id.rl_last_drama).visibility = View.GONE
            setFloatDrama()
            hideFollowEdit()
        } catch (_: Exception) {

        }
        Log.e("****", "调用了隐藏短剧")
    }

    /**
     * Acts only when ll_video is GONE. The fragment is marked visible to the user only when its
     * curIndex is 1, but it is shown in any case.
     */
    @Suppress("DEPRECATION")
    fun showDrama() {
        try {
            if (findViewById<LinearLayout>(R.id.ll_video).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.ll_video).visibility = View.VISIBLE
                if (dramaFragment != null) {
                    if (dramaFragment!!.curIndex == 1) {
                        dramaFragment!!.setUserVisibleHint(true)
                    }
                    supportFragmentManager.beginTransaction()
                        .show(dramaFragment!!).commitAllowingStateLoss()
                }
            }
        } catch (_: Exception) {

        }
        Log.e("****", "调用了显示短剧")
    }


    /**
     * Neither back nor an outside touch dismisses it. The next button marks a jump to detail and
     * posts getNewReward; closing posts code 102 to the given method.
     */
    fun showNewUserPop(amount: String, method: String) {
        val builder = XPopup.Builder(this)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
        val popup = NewUserPopup(
            this,
            amount
        )
        popup.setPopupListener(object :
            OnPopupListener {
            override fun onNext() {
                setJumpDetailStatus(true)
                clickNewUserReward()
            }

            override fun onClose() {
                AppUtils.postCallback(webView!!, method, 102, "", "关闭了弹窗")
            }
        })
        builder.asCustom(popup).show()
    }

    fun showUserRewardPop(amount: String, uuid: String, method: String) {
        val builder = XPopup.Builder(this)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
        val popup = RewardPopup(
            this,
            amount,
            1
        )
        // Starts false and is passed to UserRewardListener; onClose reads it to choose the data
        // sent back.
        val isDouble = java.util.concurrent.atomic.AtomicReference<Boolean?>(false)
        popup.setPopupListener(object :
            OnPopupListener {
            override fun onNext() {
                setJumpDetailStatus(true)
                // Shows a rewarded ad for the given uuid; the web view and method go to the ad
                // helper together with the listener.
                RewardSigMobUtils.instance!!.showAdvert(
                    this@MainWebViewAct,
                    uuid,
                    "YOUR_REWARD_AD_ID",
                    0, webView!!, method, UserRewardListener(popup, amount, isDouble)
                )
            }

            override fun onClose() {
                try {
                    var data = ""
                    // When isDouble is true the page gets {"isDouble":1}; otherwise it gets an
                    // empty string. The close code is always 103, and the detail-jump flag is then
                    // reset.
                    if (isDouble.get() == true) {
                        val json = JSONObject()
                        json.put("isDouble", 1)
                        data = json.toString()
                    }
                    AppUtils.postCallback(webView!!, method, 103, data, "关闭新人奖励弹窗")
                    setJumpDetailStatus(false)
                } catch (_: Exception) {

                }
            }
        })
        builder.asCustom(popup).show()
    }

    private fun setJumpDetailStatus(isDetail: Boolean) {
        try {
            if (dramaFragment != null) {
                dramaFragment!!.setJumpDetailStatus(isDetail)
            }
        } catch (_: Exception) {

        }
    }

    fun showHomeTask(status: Int = 1) {
        if (status == 1) {
            findViewById<RelativeLayout>(R.id.rl_task).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_task).visibility = View.GONE
        }
    }

    /**
     * When DramaDetailActivity is in front, the state is forwarded as event 2001, for example
     * {"status":1,"count":"12"}; otherwise the home tv_zan shows the count and is selected only
     * for status 1.
     */
    fun setLikeStatus(status: Int = 0, count: String) {
        try {
            if (AppManager.appManager!!.currentActivity() is DramaDetailActivity) {
                val likeJson = JSONObject()
                likeJson.put("status", status)
                likeJson.put("count", count)
                EventBus.getDefault().post(
                    MessageEvent(
                        2001,
                        likeJson.toString()
                    )
                )
            } else {
                findViewById<TextView>(R.id.tv_zan).isSelected = status == 1
                findViewById<TextView>(R.id.tv_zan).text = count
            }
        } catch (_: Exception) {

        }

    }

    /**
     * Same routing as setLikeStatus but with event 2002 and tv_collect.
     */
    fun setCollectStatus(status: Int = 0, count: String) {
        try {
            if (AppManager.appManager!!.currentActivity() is DramaDetailActivity) {
                val collectJson = JSONObject()
                collectJson.put("status", status)
                collectJson.put("count", count)
                EventBus.getDefault().post(
                    MessageEvent(
                        2002,
                        collectJson.toString()
                    )
                )
            } else {
                findViewById<TextView>(R.id.tv_collect).isSelected = status == 1
                findViewById<TextView>(R.id.tv_collect).text = count
            }
        } catch (_: Exception) {

        }

    }

    fun clickNewUserReward() {
        AppUtils.postCallback(webView!!, "getNewReward", 1, "", "点击新人弹窗的领取按钮")
    }

    /**
     * Tells the page to open search, then closes the drama layer and the last-watched float.
     */
    fun gotoSearch() {
        AppUtils.postCallback(webView!!, "goVideoSearch", 1, "", "跳转搜索")
        hideDrama()
        hideFloat()
    }

    fun gotoTask() {
        AppUtils.postCallback(webView!!, "goWelfare", 1, "", "跳转任务页")
        hideDrama()
    }

    fun showTaskIcon() {
        try {
            if (dramaFragment != null) {
                dramaFragment!!.showTaskIcon()
            }
        } catch (_: Exception) {

        }
    }

    fun hideTaskIcon() {
        try {
            if (dramaFragment != null) {
                dramaFragment!!.hideTaskIcon()
            }
        } catch (_: Exception) {

        }
    }

    fun showNewUser() {
        try {
            if (dramaFragment != null) {
                dramaFragment!!.showNewUser()
            }
        } catch (_: Exception) {

        }
    }

    fun hideNewUser() {
        try {
            if (dramaFragment != null) {
                dramaFragment!!.hideNewUser()
            }
        } catch (_: Exception) {

        }
    }

    fun clickNewUser() {
        AppUtils.postCallback(webView!!, "showNewReward", 1, "", "点击新人红包")
    }

    fun dramaOnPause() {
        // Waits 500 ms and reports the pause only if ll_video is still visible and the activity
        // has not stopped. The hideDrama and event 110 handler clears cancel it.
        mHandler.postDelayed({
            if (findViewById<LinearLayout>(R.id.ll_video).visibility == View.VISIBLE && !isStop) {
                AppUtils.postCallback(webView!!, "videoPause", 1, "", "短剧暂停")
            }
        }, 500)
    }

    fun dramaDetailPause() {
        AppUtils.postCallback(webView!!, "videoPause", 1, "", "短剧详情页暂停")
    }

    fun getZanCollectStatus(dramaId: String) {
        // The drama id is wrapped by AppUtils.getCsjIdJson before sending; likeClick,
        // collectClick, share and reportUnlock send it the same way.
        AppUtils.postCallback(
            webView!!,
            "getLikeCollectStatus",
            1,
            AppUtils.getCsjIdJson(dramaId),
            "获取是否点赞和收藏"
        )
    }

    fun likeClick(dramaId: String) {
        AppUtils.postCallback(webView!!, "setLike", 1, AppUtils.getCsjIdJson(dramaId), "点击点赞")
    }

    fun collectClick(dramaId: String) {
        AppUtils.postCallback(
            webView!!,
            "setCollect",
            1,
            AppUtils.getCsjIdJson(dramaId),
            "点击收藏"
        )
        // Collecting changes the followed dramas, so the follow list is flagged for refresh.
        MyApp.needRefreshFollowList = true
    }

    fun share(dramaId: String) {
        AppUtils.postCallback(
            webView!!,
            "handleShare",
            1,
            AppUtils.getCsjIdJson(dramaId),
            "点击分享"
        )
    }

    fun showFeedsAd() {
    }

    fun hideFeedsAd() {
        try {
            findViewById<FrameLayout>(R.id.fl_bottom_ad).visibility = View.GONE
        } catch (_: Exception) {

        }

    }

    //获取最后一次观看的剧集
    fun setLastDrama() {
        // An empty saved id returns early. A non-numeric id makes toLong throw; on the first-load
        // path hideProgressBar catches it. Only the first returned drama is used, and errors are
        // ignored.
        if ("${SpUtil.getString("sp.drama.last.id")}".isEmpty()) return
        DJXSdk.service().requestDrama(
            listOf("${SpUtil.getString("sp.drama.last.id")}".toLong()),
            object : IDJXService.IDJXDramaCallback {
                override fun onSuccess(
                    dataList: List<DJXDrama>?,
                    info: Map<String, Any>?
                ) {
                    dataList?.takeIf { it.isNotEmpty() }?.first()?.let { setHomeDramaInfo(it) }
                }

                override fun onError(code: Int, msg: String?) {

                }
            }
        )
    }

    /**
     * Everything waits 1 s. A non-null drama becomes lastDramaInfo and fills the card; 5 s later
     * the card hides and turns into the float, about 6 s after the call. A null drama hides the
     * card.
     */
    fun setHomeDramaInfo(djxDrama: DJXDrama?) {
        mHandler.postDelayed({
            try {
                if (djxDrama != null) {
                    lastDramaInfo = djxDrama
                    loadImageRound(
                        findViewById<ImageView>(R.id.img_home_cover),
                        djxDrama.coverImage,
                        2
                    )
                    findViewById<TextView>(R.id.tv_home_title).text = djxDrama.title
                    findViewById<TextView>(R.id.tv_home_index).text =
                        "上次看到第" + djxDrama.index + "集"
                    findViewById<RelativeLayout>(R.id.rl_drama_info).visibility = View.VISIBLE
                    // Opens detail marked as entered from history with request code 1001, so its
                    // watch time also reaches callbackFeedsTimes.
                    findViewById<TextView>(R.id.tv_jump_pre).setOnClickListener {
                        try {
                            setJumpDetailStatus(true)
                            DramaDetailActivity.outerDrama = djxDrama
                            DramaDetailActivity.enterFrom =
                                DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DRAMA_HISTORY
                            startActivityForResult(
                                Intent(this, DramaDetailActivity::class.java),
                                1001
                            )
                            findViewById<RelativeLayout>(R.id.rl_drama_info).visibility = View.GONE
                        } catch (_: Exception) {

                        }

                    }
                    findViewById<ImageView>(R.id.img_home_close).setOnClickListener {
                        findViewById<RelativeLayout>(R.id.rl_drama_info).visibility = View.GONE
                    }
                    // This nested task is also posted on mHandler, so hideDrama or event 110 can
                    // cancel it before it runs.
                    mHandler.postDelayed({
                        findViewById<RelativeLayout>(R.id.rl_drama_info).visibility = View.GONE //5秒自动消失
                        setFloatDrama()
                    }, 5000)
                } else {
                    findViewById<RelativeLayout>(R.id.rl_drama_info).visibility = View.GONE
                }
            } catch (_: Exception) {
                findViewById<RelativeLayout>(R.id.rl_drama_info).visibility = View.GONE
            }
        }, 1000)
    }

    fun setFloatDrama() {
        try {
            findViewById<RelativeLayout>(R.id.rl_drama_info).visibility =
                View.GONE
            // Shows the float only when a last drama is known and the float is not already
            // visible, so the cover is not reloaded when it is already on screen.
            if (lastDramaInfo != null && findViewById<RelativeLayout>(R.id.rl_last_drama).visibility != View.VISIBLE
            ) {
                loadImageRound(
                    findViewById<ImageView>(R.id.img_float_cover),
                    lastDramaInfo!!.coverImage,
                    5
                )
                findViewById<RelativeLayout>(R.id.rl_last_drama).visibility =
                    View.VISIBLE
            }
        } catch (_: Exception) {

        }
    }

    fun hideFloat() {
        try {
            findViewById<RelativeLayout>(R.id.rl_drama_info).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_last_drama).visibility = View.GONE
            // Clearing it keeps later setFloatDrama calls, such as the one in hideDrama, from
            // showing the float again.
            lastDramaInfo = null
        } catch (_: Exception) {

        }
    }


    /**
     * With the defaults the page gets {"page":1,"size":30} under getFollowList.
     */
    fun getFollowList(page: Int = 1, pageSize: Int = 30) {
        try {
            val json = JSONObject()
            json.put("page", page)
            json.put("size", pageSize)
            AppUtils.postCallback(webView!!, "getFollowList", 1, json.toString(), "获取追剧列表")
        } catch (_: Exception) {

        }
    }

    /**
     * The list JSON is handed to the fragment as is; its edit mode is then closed so the new list
     * shows normally.
     */
    fun setFollowDramaList(listJson: String) {
        try {
            if (dramaFragment != null) {
                dramaFragment!!.setFollowDramaList(listJson)
                dramaFragment!!.hideFollowEdit()
            }
        } catch (_: Exception) {

        }
    }

    fun jumpDramaTab() {
        try {
            AppUtils.postCallback(webView!!, "goVideo", 1, "", "跳转剧场页")
        } catch (_: Exception) {

        }
    }

    fun reportUnlock(dramaId: String) {
        try {
            AppUtils.postCallback(
                webView!!,
                "getUnLock",
                1,
                AppUtils.getCsjIdJson(dramaId),
                "解锁上报"
            )
        } catch (_: Exception) {

        }
    }

    @SuppressLint("WrongConstant")
    fun setH5Log(logInfo: String) {
        Log.e("****log上报", logInfo)
        AppUtils.postCallback(webView!!, "h5Log", 1, logInfo, "log上报")
    }

    fun hideFollowEdit() {
        try {
            if (dramaFragment != null) {
                dramaFragment!!.hideFollowEdit()
            }
        } catch (_: Exception) {

        }
    }

    /**
     * The cancel list JSON is passed through unchanged as the callback data.
     */
    fun submitDelFollowList(cancelListJson: String) {
        try {
            AppUtils.postCallback(
                webView!!,
                "cancalColletByList",
                1,
                cancelListJson,
                "取消追剧"
            )
        } catch (_: Exception) {

        }
    }

    /**
     * Does nothing while no drama fragment is attached.
     */
    fun gotoFollowList() {
        try {
            if (dramaFragment != null) {
                dramaFragment!!.gotoFollowList()
            }
        } catch (_: Exception) {

        }
    }

}
