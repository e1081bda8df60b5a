/*
 * Jumps the drama widget to the chosen episode after saving the current index in oldNumber, so a
 * failed or cancelled unlock can restore it.
 */
package com.veltazo.mzhd.ui2

import com.veltazo.mzhd.popup.DramaNumberDialog

/**
 * 输入集数解锁选择监听器
 */
class DramaNumberUnlockListener(private val activity: DramaDetail2Activity) : DramaNumberDialog.OnDramaUnlockListener {

    /**
     * 选择了解锁短剧的集数
     */
    override fun onDramaUnlockNumber(number: Int) {
        activity.nextIndex = number
        activity.oldNumber = activity.dpWidget!!.currentDramaIndex
        activity.dpWidget!!.currentDramaIndex = number
    }

}
