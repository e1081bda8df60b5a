/*
 * A centered, screen-width VIP dialog that only forwards clicks. The VIP label calls onNext and
 * the close image calls onClose on whatever listener was last passed to setPopupListener.
 */
package com.veltazo.mzhd.ui.popup

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.veltazo.mzhd.R

class DramaUnlockVipPop(context: Context) : CenterPopupView(context) {
    override fun getMaxWidth(): Int {
        return XPopupUtils.getScreenWidth(context)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_drama_unlock_vip
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_vip).setOnClickListener {
            mListener?.onNext()
        }
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            // Unlike the close label in DramaUnlockPopup, this does not dismiss the popup, so the
            // listener's owner must close it.
            mListener?.onClose()
        }
    }

    private var mListener: OnPopupListener? = null

    fun setPopupListener(listener: OnPopupListener?) {
        this.mListener = listener
    }

}
