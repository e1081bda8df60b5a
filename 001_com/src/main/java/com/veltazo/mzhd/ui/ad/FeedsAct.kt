/*
 * Shows ad views from four separate ad helpers in their own containers, loading them again every
 * 30 seconds while a countdown of timer_min minutes runs, then returns the seconds left to the
 * caller. initView reads the minutes, and intData creates the timer and makes the first load. Each
 * loadAd posts the next one through the main-thread handler, so loads form a chain. onPause breaks
 * that chain and pauses the timer, and onResume restarts it with an immediate load. finish always
 * puts timer_end into the result.
 */
package com.veltazo.mzhd.ui.ad

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.veltazo.mzhd.R
import com.veltazo.mzhd.advert.BannerCsjUtils
import com.veltazo.mzhd.advert.OnInteractionAdListener
import com.veltazo.mzhd.advert.baidu.BaiduFeedAdUtils
import com.veltazo.mzhd.advert.ks.KsFeedAdUtils
import com.veltazo.mzhd.advert.tobid.NativeSigMobUtils
import com.veltazo.mzhd.advert.tobid.SigMobAdConstants
import com.veltazo.mzhd.base.BaseActivity
import com.veltazo.mzhd.utils.CountDownTimerExt

class FeedsAct : BaseActivity() {

    var endTime = 0
    /**
     * Only messages with what == 1 start a load; the handler also carries the posted loadRunnable.
     */
    var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                loadAd()
            }
        }
    }
    /**
     * Set only in onPause, so the first onResume after intData does not load a second time.
     */
    var isPause = false
    /**
     * Returns without loading once the activity is finishing, which ends the reload chain.
     */
    val loadRunnable: Runnable = Runnable {
        if (isFinishing) {
            return@Runnable
        }
        loadAd()
    }
    var countDownTimer: CountDownTimerExt? = null
    var timeMin = 3

    override fun setLayoutId(): Int {
        return R.layout.act_feeds
    }

    override fun initView() {
        // Falls back to 3 minutes when the caller sends no timer_min.
        timeMin = intent.getIntExtra("timer_min", 3)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
    }

    override fun intData() {
        startTimer()
        loadAd()
    }

    // Reload the ads again after 30 seconds
    fun delayedLoad() {
        // Posting 30000 ms after each load means a load at second 0 is followed by loads at
        // seconds 30, 60 and so on.
        handler.postDelayed(loadRunnable, 30000)
    }

    /**
     * Each success callback clears its container before adding the new view, so reloads replace
     * ads instead of stacking them. onError leaves the previous ad in place.
     */
    fun loadAd() {
        BannerCsjUtils.instance!!.loadBannerAd(this, object : OnInteractionAdListener {
            override fun onRenderSuccess(view: View?) {
                findViewById<FrameLayout>(R.id.fl_csj_banner).removeAllViews()
                findViewById<FrameLayout>(R.id.fl_csj_banner).addView(view)
            }

            override fun onError() {
            }
        })
        BaiduFeedAdUtils.getInstance()!!.loadFeedAd(this, object : OnInteractionAdListener {
            override fun onRenderSuccess(view: View?) {
                findViewById<FrameLayout>(R.id.fl_baidu_feed).removeAllViews()
                findViewById<FrameLayout>(R.id.fl_baidu_feed).addView(view)
            }

            override fun onError() {
            }
        })
        KsFeedAdUtils.instance!!.loadFeedAd(this, object : OnInteractionAdListener {
            override fun onRenderSuccess(view: View?) {
                findViewById<FrameLayout>(R.id.fl_ks_feed).removeAllViews()
                findViewById<FrameLayout>(R.id.fl_ks_feed).addView(view)
            }

            override fun onError() {
            }
        })
        NativeSigMobUtils.getInstance()!!.loadExpressAd(
            this,
            SigMobAdConstants.SM_Native_Code,
            object : OnInteractionAdListener {
                override fun onRenderSuccess(view: View?) {
                    findViewById<FrameLayout>(R.id.fl_csj_feed).removeAllViews()
                    findViewById<FrameLayout>(R.id.fl_csj_feed).addView(view)
                }

                override fun onError() {
                }
            })
        // Runs right after the four requests are issued, not after they render.
        delayedLoad()
    }

    fun startTimer() {
        endTime = 0
        // With the default of 3 minutes this gives 3 * 60 * 1000 = 180000 ms, ticking every 1000
        // ms.
        val time = timeMin * 60 * 1000L
        countDownTimer = object : CountDownTimerExt(time, 1 * 1000L) {
            override fun onTimerTick(value: Long) {
                // Integer division drops the milliseconds, so 125400 becomes 125.
                endTime = (value / 1000).toInt()
                findViewById<TextView>(R.id.tv_title).text =
                    "${endTime}秒后可领取奖励"
            }

            override fun onTimerFinish() {
                findViewById<TextView>(R.id.tv_title).text = "已获得奖励"
                // Ensures finish reports 0 once the full countdown has run.
                endTime = 0
                finish()
            }
        }
    }


    override fun onResume() {
        super.onResume()
        try {
            if (handler != null && loadRunnable != null && isPause) {
                isPause = false
                loadAd()
            }
            countDownTimer?.resume()
        } catch (e: Exception) {

        }

    }

    override fun onPause() {
        super.onPause()
        try {
            if (handler != null && loadRunnable != null) {
                // Drops the pending reload so no ad loads while the screen is hidden; isPause then
                // lets onResume load again at once.
                handler.removeCallbacks(loadRunnable)
                isPause = true
            }
            countDownTimer?.pause()
        } catch (e: Exception) {

        }
    }

    override fun finish() {
        val intent = Intent()
        // Holds the last whole-second value: 0 after the countdown ends, or the seconds left when
        // the user leaves early.
        intent.putExtra("timer_end", endTime)
        setResult(RESULT_OK, intent)
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            if (handler != null && loadRunnable != null)
                // Cancels any queued reload and stops the timer so neither runs after the activity
                // is gone.
                handler.removeCallbacks(loadRunnable)
            countDownTimer?.stop()
        } catch (e: Exception) {

        }

    }
}
