/*
 * Shows a swipeable banner of four splash images with a dot indicator, writes a "sp.show.splash"
 * flag through SpUtil and requests phone-state and storage permissions. On the last page an enter
 * button appears, which opens TabMainActivity and closes this screen. initView sets up the banner;
 * intData attaches the page and click listeners.
 */
package com.veltazo.mzhd.ui

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.veltazo.mzhd.R
import com.veltazo.mzhd.base.BaseActivity
import com.veltazo.mzhd.ui.adapter.SplashAdapter
import com.veltazo.mzhd.ui2.TabMainActivity
import com.veltazo.mzhd.utils.SpUtil
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener

class SplashBannerAct : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.act_splash_banner
    }

    override fun initView() {
        setStatusBar(false, false)
        // The flag is written as soon as the view is set up, before any page is swiped or the
        // enter button is tapped.
        SpUtil.put("sp.show.splash", true)
        findViewById<Banner<Int, SplashAdapter>>(R.id.splash_banner)
            ?.setIndicator(CircleIndicator(mContext))
        // The list order sets the page order: position 0 is splash2 and position 3 is splash5, the
        // page the listener below checks for.
        findViewById<Banner<Int, SplashAdapter>>(R.id.splash_banner)
            .setAdapter(
                SplashAdapter(
                    mutableListOf(
                        R.mipmap.splash2, R.mipmap.splash3,
                        R.mipmap.splash4, R.mipmap.splash5
                    )
                )
            )
        requestPermission(
            arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        )
    }

    override fun intData() {
        findViewById<Banner<Int, SplashAdapter>>(R.id.splash_banner).addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Positions are zero-based over the four images, so the hardcoded 3 must follow the
            // list's last index if images are added or removed.
            override fun onPageSelected(position: Int) {
                // The enter button is only shown on the last splash page
                if (position == 3) {
                    findViewById<TextView>(R.id.tv_enter).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_enter).visibility = View.GONE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        findViewById<TextView>(R.id.tv_enter).setOnClickListener {
            startActivity(Intent(mContext, TabMainActivity::class.java))
            // finish takes this screen off the back stack, so pressing back in TabMainActivity
            // does not return here.
            finish()
        }
    }
}
