/**
 * Stand-in for Mintegral's MBMediaView (not served): the view that plays a campaign's video. The
 * stand-in is a blank view: a click on it reports onVideoAdClicked; display options are kept by the
 * SDK's player, which is not here.
 */
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.OnMBMediaViewListenerPlus;

public class MBMediaView extends FrameLayout {

    private OnMBMediaViewListenerPlus listener;
    private Campaign campaign;

    public MBMediaView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null && campaign != null) listener.onVideoAdClicked(campaign);
        });
    }

    public void setOnMediaViewListener(OnMBMediaViewListenerPlus listener) {
        this.listener = listener;
    }

    public void setNativeAd(Campaign campaign) {
        this.campaign = campaign;
    }

    public void setProgressVisibility(boolean visible) {
    }

    public void setSoundIndicatorVisibility(boolean visible) {
    }

    public void setVideoSoundOnOff(boolean on) {
    }

    public void setFullScreenViewBackgroundColor(int color) {
    }

    public void setFollowActivityOrientation(boolean follow) {
    }

    public void setIsAllowFullScreen(boolean allow) {
    }

    public void setAllowVideoRefresh(boolean allow) {
    }

    public void setAllowLoopPlay(boolean allow) {
    }

    public void setAllowScreenChange(boolean allow) {
    }

    public void destory() {
        listener = null;
        campaign = null;
    }
}
