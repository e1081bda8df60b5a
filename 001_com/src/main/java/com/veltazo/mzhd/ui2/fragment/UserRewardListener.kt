/*
 * Same flow as NewUserRewardListener: on ad close it shows the progress dialog, then requests the
 * reward; all other callbacks are empty.
 */
package com.veltazo.mzhd.ui2.fragment

import com.veltazo.mzhd.advert.OnRewardListener

class UserRewardListener internal constructor(private val fragment: Drama2Fragment) : OnRewardListener {
    override fun onAdClose() {
        fragment.showProgressDialog()
        // Passing true is the only difference from NewUserRewardListener.
        fragment.viewModel.getNewUserReward(true)
    }

    override fun onAdClick() {

    }

    override fun onShow(ecpm: String) {
    }

    override fun onVideoComplete() {

    }

    override fun onVideoError() {

    }

    override fun onCheckApp() {
    }


}
