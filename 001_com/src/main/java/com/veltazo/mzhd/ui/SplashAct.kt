/*
 * Launch screen that fetches init config, checks the device, shows a splash ad and then opens the
 * main tab screen. intData observes the ViewModel, and getInit asks for config after a one-second
 * delay. A true config result leads to needShowAd, and a false one leads to a blocking exit
 * dialog. needShowAd first runs checkValidPhone, where each failure shows a non-cancelable dialog
 * that finishes the activity. Every route to the main screen goes through jumpMain, which sends
 * message 101 to the main-thread handler.
 */
package com.veltazo.mzhd.ui

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

import com.lahm.library.EasyProtectorLib
import com.vise.utils.view.DialogUtil
import com.veltazo.mzhd.R
import com.veltazo.mzhd.advert.OnSplashListener
import com.veltazo.mzhd.advert.tobid.SplashSigMobUtils
import com.veltazo.mzhd.base.BaseViewModelActivity
import com.veltazo.mzhd.ui2.TabMainActivity
import com.veltazo.mzhd.ui2.viewmodel.UserViewModel
import com.veltazo.mzhd.utils.AppManager
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.toast
import com.veltazo.mzhd.utils.extension.CheckPhoneState

import android.text.TextUtils

class SplashAct : BaseViewModelActivity<UserViewModel>() {
    /**
     * Set when the ad is clicked, so the next onResume, after the user comes back, moves on to the
     * main screen.
     */
    var mForceGoMain = false

    /**
     * Message 101 starts TabMainActivity only when AppManager does not already track one, then
     * finishes in either case. Returning false lets the Handler's own handleMessage run as well.
     */
    val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == 101) {
            val activity: Activity? =
                AppManager.getAppManager()?.findActivity(
                    TabMainActivity::class.java.name
                )
            if (activity == null) {
                //利用Intent打开主界面
                startActivity(Intent(mContext, TabMainActivity::class.java))
            }
            finish()
        }
        false
    }

    override fun initView() {
        setStatusBar(isdark = false, isfit = false)
        //判断当前Activity是否是任务的根Activity
        if (!isTaskRoot) {
            //判断当前的Intent是否是SplashAct的初始Intent
            val intent = intent
            if (intent != null) {
                val action = intent.action
                // When a launcher main intent starts the splash but it is not the task root, the
                // app is already running, so this copy finishes instead of restarting the flow.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {//如果是初始Intent则直接finish()掉当前Activity
                    finish()
                }
            }
        }
    }

    override fun intData() {
        viewModel.toastLD.observe(this) {
            if (it.isNotEmpty()) {
                toast(it)
            }
        }

        // True means config loaded and the device checks and ad come next; false ends the app
        // through the exit dialog.
        viewModel.configLD.observe(this@SplashAct){
            if (it){
                needShowAd()
            }else{
                showExitDialog("请检查网络是否正常")
            }
        }
        getInit()
    }

    fun getInit() {
        // Posted on the same handler, so onDestroy's removeCallbacksAndMessages also cancels this
        // if the screen closes within the second.
        handler.postDelayed({
            viewModel.getInitConfig()
        }, 1000)
    }

    fun needShowAd() {
        // A failed check has already shown its exit dialog, so the ad and main screen are both
        // skipped.
        if (!checkValidPhone()) return
        try {
            // If loading throws, including when instance is null, the app goes straight to the
            // main screen.
            SplashSigMobUtils.instance!!.loadSplashAd(this, findViewById(R.id.splash_container),
                object : OnSplashListener {
                    override fun onNext() {
                        jumpMain()
                    }

                    override fun onClick() {
                        mForceGoMain = true
                    }
                })
        } catch (e: Exception) {
            jumpMain()
        }
    }

    //校验手机合法性
    private fun checkValidPhone(): Boolean {
        // Checks run in this order and stop at the first hit, each with its own message. An
        // exception from any check is swallowed and the device is then treated as valid.
        try {
            if (EasyProtectorLib.checkIsRunningInEmulator(this, null)) {
                showExitDialog("请不要使用模拟器")//模拟器
                return false
            }
            if (EasyProtectorLib.checkIsRoot()) {
                showRootDialog()//root
                return false
            }
            if (CheckPhoneState.checkXposedExists()) {
                showExitDialog("你使用的是Xposed设备，请关闭")//xposed
                return false
            }
            // isAccessibilityEnabled returns text, and any non-empty result counts as enabled.
            if (TextUtils.isEmpty(CheckPhoneState.isAccessibilityEnabled(this)).not()) {
                showExitDialog("请关闭所有无障碍辅助功能")
                return false
            }
            //检查是否开启USB调试
            if (CheckPhoneState.usbStatus(this)) {
                showExitDialog("检查到您的手机打开了USB调试，\n请关闭USB调试后继续使用本软件")
                return false
            }
            if (AppUtils.isWifiProxy(this)) {
                showExitDialog("网络异常，请确认是否开启了VPN")//vpn
                return false
            }
        } catch (e: Exception) {
        }
        return true
    }

    private fun showExitDialog(msg: String?) {
        val dialog = DialogUtil
            .dialogBuilder(this@SplashAct, "提醒", msg)
            .setCancelable(false)
            .setPositiveButton(
                "确定"
            ) { dialog, which ->
                dialog.dismiss()
                finish()
            }
        dialog.show()
    }

    private fun showRootDialog() {
        val dialog = DialogUtil
            .dialogBuilder(this@SplashAct, "提醒", "请关闭Root之后再试")
            .setCancelable(false)
            .setPositiveButton(
                "确定"
            ) { dialog, which ->
                dialog.dismiss()
                finish()
            }
        dialog.show()
    }

    override fun onResume() {
        // The jump itself runs later from the handler message, not inside onResume.
        if (mForceGoMain) {
            jumpMain()
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Drops the pending config request and any queued 101, so nothing is launched after
            // destroy.
            handler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
    }

    /**
     * 跳转主界面
     */
    fun jumpMain() {
        handler.sendEmptyMessage(101)
    }

    /**
     * 进入新窗口动画
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * 新窗口退出动画
     */
    override fun finish() {
        super.finish()
        // The fade applies to every finish, including those from the exit dialogs and the handler.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun providerVMClass(): Class<UserViewModel> = UserViewModel::class.java

    override fun setLayoutId(): Int = R.layout.act_splash
}
