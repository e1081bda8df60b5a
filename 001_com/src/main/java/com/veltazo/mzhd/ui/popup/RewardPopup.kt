/*
 * A reward dialog whose amount can be raised up to maxDouble times. The double button calls onNext
 * and leaves the popup open. Each addRewardNum call then counts the amount text up on a Handler
 * and switches the double button for the reward button once the limit is reached. The reward and
 * close controls call onClose and then dismiss.
 */
package com.veltazo.mzhd.ui.popup

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.veltazo.mzhd.R
import com.veltazo.mzhd.utils.FastClickUtil

class RewardPopup(context: Context,val amount: String,val maxDouble: Int) : CenterPopupView(context) {
    override fun getMaxWidth(): Int {
        return XPopupUtils.getScreenWidth(context)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_reward
    }

    /**
     * The shown amount, the count-up target, the step per tick, and the number of addRewardNum
     * calls so far.
     */
    var curAmount = 0
    var endAmount = 0
    var interval = 100
    var doubleCount = 0
    override fun onCreate() {
        super.onCreate()
        // amount must be an integer string, or toInt throws here.
        curAmount = amount.toInt()

        findViewById<FrameLayout>(R.id.fl_reward).setOnClickListener {
            // Taps that FastClickUtil reports as too fast are ignored.
            if (FastClickUtil.isFastClick()) return@setOnClickListener
            mListener?.onClose()
            dismiss()
        }
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            if (FastClickUtil.isFastClick()) return@setOnClickListener
            mListener?.onClose()
            dismiss()
        }
        findViewById<FrameLayout>(R.id.fl_double).setOnClickListener {
            if (FastClickUtil.isFastClick()) return@setOnClickListener
            mListener?.onNext()
        }
    }

    /**
     * Example: curAmount 100 and money "57" give endAmount 157 and interval 5. After 200 ms the
     * text reads +105, then it rises every 50 ms. doubleCount goes up before parsing, so a
     * non-numeric money still counts toward maxDouble.
     */
    fun addRewardNum(money:String){
        try {
            doubleCount+=1
            endAmount = curAmount+money.toInt()
            // count up in steps of at least 1 so the animation always reaches endAmount
            interval = (money.toInt()/10).coerceAtLeast(1)
            mHandler.sendEmptyMessageDelayed(1, 200)
        }catch (e:Exception){

        }
        showReceive()
    }

    private fun showReceive(){
        // onCreate never calls this, so the first visibility comes from the layout.
        if(doubleCount>=maxDouble){
            findViewById<FrameLayout>(R.id.fl_double).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_reward).visibility = View.VISIBLE
        }else{
            findViewById<FrameLayout>(R.id.fl_double).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_reward).visibility = View.GONE
        }
    }

    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    curAmount += interval
                    if (curAmount < endAmount) {
                        findViewById<TextView>(R.id.tv_amount).text = "+"+curAmount
                        sendEmptyMessageDelayed(1, 50)
                    } else {
                        // This clamps the overshoot: in the example, 155 + 5 = 160 shows as +157.
                        curAmount = endAmount
                        findViewById<TextView>(R.id.tv_amount).text = "+"+curAmount
                    }
                }

            }
        }
    }

    private var mListener: OnPopupListener? = null

    fun setPopupListener(listener: OnPopupListener?) {
        this.mListener = listener
    }

}
