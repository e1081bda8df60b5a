/*
 * Handles a scheme launch by opening SplashAct in a new task only when AppManager's stack holds
 * exactly one activity, then closing itself.
 */
package com.veltazo.mzhd.ui

import android.content.Intent

import com.veltazo.mzhd.R
import com.veltazo.mzhd.base.BaseActivity
import com.veltazo.mzhd.utils.AppManager

/**
 * 从scheme页启动应用
 */
class SchemeSplashAct : BaseActivity() {
    override fun setLayoutId(): Int = R.layout.act_scheme_splash

    override fun initView() {
        if (AppManager.getAppManager()?.GetActivityStack() != null) {
            // A null stack or any size other than one skips the splash.
            if (AppManager.getAppManager()
                    ?.GetActivityStack()?.size == 1
            ) {
                startActivity(
                    Intent(
                        this,
                        SplashAct::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
        // Runs on every path, so this screen never stays open.
        finish()
    }

    override fun intData() {}
}
