/*
 * When an episode is chosen for unlocking, saves the chosen episode and the current one, then
 * moves the drama widget to the chosen index.
 */
package com.veltazo.mzhd.ui.fragment

import com.veltazo.mzhd.popup.DramaNumberDialog

class DramaNumberUnlockListener(
    private val activity: DramaDetailActivity,
): DramaNumberDialog.OnDramaUnlockListener {
    override fun onDramaUnlockNumber(number: Int) {
        //记录下下次是看第几集
        activity.nextIndex = number
        activity.oldNumber = activity.dpWidget!!.currentDramaIndex
        activity.dpWidget!!.currentDramaIndex = number
    }

}
