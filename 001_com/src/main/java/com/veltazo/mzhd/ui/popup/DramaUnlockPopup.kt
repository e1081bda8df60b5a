/*
 * Shows a centered, screen-width unlock dialog with two routes. The ad label calls the listener's
 * onNext. The VIP row posts an EventBus MessageEvent with code 104 and "open_vip" to any
 * subscriber instead of using the listener. Only the close label dismisses the popup itself, after
 * calling onClose.
 */
package com.veltazo.mzhd.ui.popup

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.veltazo.mzhd.R
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus

class DramaUnlockPopup(activity: Activity, val isSlip: Boolean, val number: Int) : CenterPopupView(activity) {
    override fun getMaxWidth(): Int {
        return XPopupUtils.getScreenWidth(context)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_drama_unlock
    }

    override fun onCreate() {
        super.onCreate()
        // When isSlip is true, the ad label shows DramaLocalManager.LOCK_SET; otherwise it shows
        // this popup's number. Both values are read once, when the popup is created.
        if(isSlip){
            findViewById<TextView>(R.id.tv_unlock_ad).text = "看广告解锁${DramaLocalManager.LOCK_SET}集"
        }else{
            findViewById<TextView>(R.id.tv_unlock_ad).text = "看广告解锁第${number}集"
        }
        findViewById<LinearLayout>(R.id.ll_unlock_vip).setOnClickListener {
            EventBus.getDefault().post(MessageEvent(104,"open_vip"))
        }
        findViewById<TextView>(R.id.tv_unlock_ad).setOnClickListener {
            // With no listener set, this tap does nothing, and the popup stays open either way.
            mListener?.onNext()
        }
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            mListener?.onClose()
            dismiss()
        }
    }

    private var mListener: OnPopupListener? = null

    fun setPopupListener(listener: OnPopupListener?) {
        this.mListener = listener
    }

}
