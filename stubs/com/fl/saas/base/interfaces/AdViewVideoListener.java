// Stand-in for YdSDK's AdViewVideoListener (not served): a reward video's events.
package com.fl.saas.base.interfaces;

public interface AdViewVideoListener extends AdViewListener {
    void onVideoPrepared();

    void onAdShow();

    void onAdClick(String clickUrl);

    void onVideoCompleted();

    void onSkipVideo();

    void onVideoReward(double reward);

    void onAdClose();
}
