/*
 * Handles the two buttons of the unlock popup on the drama detail screen. Confirming with a login
 * token requests an ad-based unlock through the SDK callback. Confirming without a token posts a
 * login event and closes the screen. Closing the popup answers the callback with a different
 * unlock info and moves the player back to the previous episode.
 */
package com.veltazo.mzhd.ui.fragment

import android.text.TextUtils
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.ui.popup.OnPopupListener
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus

class DramaUnlockFlowPopupListener(
    private val drama: DJXDrama,   // 短剧实体
    private val callback: IDJXDramaUnlockListener.UnlockCallback,
    private val activity: DramaDetailActivity
): OnPopupListener {
    override fun onNext() {
        // An empty or null token counts as logged out.
        if (!TextUtils.isEmpty(AppUtils.getToken())) {
            val unlockInfo = DJXDramaUnlockInfo(
                drama.id,
                DramaLocalManager.LOCK_SET,
                DJXDramaUnlockMethod.METHOD_AD,
                false
            )
            callback.onConfirm(unlockInfo)
        } else {
            // Posts event 10086 with "login" through the default EventBus, then finishes the
            // detail activity.
            EventBus.getDefault().post(MessageEvent(10086, "login"))
            activity.finish()
        }
    }

    override fun onClose() {
        // Confirms with count 1 and the two extra arguments shown, instead of answering with a
        // cancel.
        callback.onConfirm(
            DJXDramaUnlockInfo(
                drama.id, 1,
                DJXDramaUnlockMethod.METHOD_AD, false, "", true
            )
        )
        // Throws if the activity's dpWidget is null. Otherwise it restores the episode index kept
        // in oldNumber.
        activity.dpWidget!!.currentDramaIndex = activity.oldNumber
    }

}
