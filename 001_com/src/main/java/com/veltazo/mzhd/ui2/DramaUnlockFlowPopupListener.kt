/*
 * Answers the SDK's unlock prompt for one drama. Confirming asks for an ad-method unlock of
 * DramaLocalManager.LOCK_SET episodes. Closing also confirms, with a different argument set, and
 * moves the widget back to the saved episode.
 */
package com.veltazo.mzhd.ui2

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.ui.popup.OnPopupListener

/**
 * 解锁弹窗监听器
 */
class DramaUnlockFlowPopupListener(private val drama: DJXDrama,
                                   private val callback: IDJXDramaUnlockListener.UnlockCallback,
                                   private val activity: DramaDetail2Activity) : OnPopupListener {

    /**
     * 确认按钮
     */
    override fun onNext() {
        val unlockInfo = DJXDramaUnlockInfo(drama.id, DramaLocalManager.LOCK_SET, DJXDramaUnlockMethod.METHOD_AD, false)
        callback.onConfirm(unlockInfo)
    }

    override fun onClose() {
        val unlockInfo = DJXDramaUnlockInfo(drama.id, 1, DJXDramaUnlockMethod.METHOD_AD, false, "", true)
        callback.onConfirm(unlockInfo)
        // This restores the index that DramaNumberUnlockListener saved before the jump, so
        // dpWidget must be non-null here.
        activity.dpWidget!!.currentDramaIndex = activity.oldNumber
    }

}
