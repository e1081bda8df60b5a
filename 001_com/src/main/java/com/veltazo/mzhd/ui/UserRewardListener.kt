/*
 * Reward-ad listener that acts only when the ad closes. It then adds the given amount to the
 * reward popup and sets the shared isDouble flag to true; every other callback is empty.
 */
package com.veltazo.mzhd.ui

import com.veltazo.mzhd.advert.OnRewardListener
import com.veltazo.mzhd.ui.popup.RewardPopup
import java.util.concurrent.atomic.AtomicReference

class UserRewardListener(private val userRewardPop:RewardPopup,private val amount:String,private val isDouble: AtomicReference<Boolean?>) :
    OnRewardListener {
    override fun onShow(ecpm: String) {

    }

    override fun onCheckApp() {

    }

    override fun onVideoComplete() {
    }

    override fun onVideoError() {
    }

    override fun onAdClose() {
        userRewardPop.addRewardNum(amount)
        isDouble.set(true)
    }

    override fun onAdClick() {
    }
}
