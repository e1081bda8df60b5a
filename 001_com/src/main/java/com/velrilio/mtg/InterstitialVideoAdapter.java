/*
 * Adapts an MBridge interstitial video handler to the same interstitial callbacks. load creates
 * the handler for the app and slot ids and attaches a listener that maps SDK events to
 * InterstitialAdCallback calls. It then picks a mute mode from the extra map and starts loading.
 * Readiness is not tracked locally: show and isReady both ask the handler. Unlike the plain
 * interstitial, it reports the preload and the full video load as separate events and also signals
 * the end of play.
 */
package com.velrilio.mtg;

import android.content.Context;

import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;

import java.util.Map;

public final class InterstitialVideoAdapter extends InterstitialAdapter {

    /**
     * Target for all forwarded events; each use is null-checked, so a null callback silently drops
     * them.
     */
    InterstitialAdCallback callback;
    private Context context;
    private MBInterstitialVideoHandler videoHandler;

    public InterstitialVideoAdapter(Context context,
                                    InterstitialAdCallback adCallback) {
        this.context = context;
        this.callback = adCallback;
    }

    /**
     * Plays only when the handler exists and says it is ready. Otherwise, or on any Throwable, the
     * failure is reported through onInterstitialAdFailToPlaying rather than thrown.
     */
    @Override
    public final void show() {
        try {
            if (videoHandler != null && videoHandler.isReady()) {
                videoHandler.show();
            } else {
                notifyPlayFailed(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                        "mInterstitialVideoHandler is null when show"));
            }
        } catch (Throwable e) {
            notifyPlayFailed(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                    "mtg catch error when show " + e.getMessage()));
        }
    }

    /**
     * Used by both the video load-failure event and load's catch block.
     */
    final void notifyLoadFailed(WMAdapterError error) {
        if (callback != null) {
            callback.onInterstitialAdFailToLoad(error);
        }
    }

    @Override
    public final void load(String appId, String slotId, Map<String, Object> extra) {
        try {
            // A new handler is made per load; the app id and slot id go straight to the
            // constructor instead of a property map.
            videoHandler =
                    new MBInterstitialVideoHandler(context, appId, slotId);
            videoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
                // Maps only to the preload callback; onVideoLoadSuccess later reports the full
                // load separately.
                @Override
                public final void onLoadSuccess(MBridgeIds placementId) {
                    if (callback != null) {
                        callback.onInterstitialAdPreLoadSuccess();
                    }
                }

                @Override
                public final void onVideoLoadSuccess(MBridgeIds placementId) {
                    if (callback != null) {
                        callback.onInterstitialAdLoadSuccess();
                    }
                }

                @Override
                public final void onVideoLoadFail(MBridgeIds placementId, String s) {
                    notifyLoadFailed(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), s));
                }

                @Override
                public final void onAdShow(MBridgeIds mBridgeIds) {
                    if (callback != null) {
                        callback.onInterstitialAdStartPlaying();
                    }
                }

                // Close is always reported with false, whatever the RewardInfo holds.
                @Override
                public final void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                    if (callback != null) {
                        callback.onInterstitialAdClose(false);
                    }
                }

                @Override
                public final void onShowFail(MBridgeIds mBridgeIds, String s) {
                    notifyPlayFailed(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), s));
                }

                @Override
                public final void onVideoAdClicked(MBridgeIds mBridgeIds) {
                    if (callback != null) {
                        callback.onInterstitialAdClick();
                    }
                }

                // Maps completion to onInterstitialAdPlayEnd, an event the plain interstitial
                // adapter never sends.
                @Override
                public final void onVideoComplete(MBridgeIds mBridgeIds) {
                    if (callback != null) {
                        callback.onInterstitialAdPlayEnd();
                    }
                }

                // End-card and reward-close events are received but not forwarded.
                @Override
                public final void onEndcardShow(MBridgeIds mBridgeIds) {

                }

                @Override
                public final void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

                }
            });
            // Mute mode defaults to 1, and only an autoPlayMuted value equal to the String "0"
            // switches it to 2. For example, extra {autoPlayMuted: "0"} gives 2. A value of "1",
            // an Integer 0, a missing key or a null map all keep 1, because equals compares
            // against a String.
            int muteMode = 1;
            if (extra != null) {
                Object autoPlayMuted = extra.get("autoPlayMuted");
                if (autoPlayMuted != null && autoPlayMuted.equals("0")) {
                    muteMode = 2;
                }
            }
            // The chosen mute mode is handed to the handler before load starts the request.
            if (videoHandler != null) {
                videoHandler.playVideoMute(muteMode);
                videoHandler.load();
            }
        } catch (Throwable e) {
            notifyLoadFailed(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                    "mtg catch error load " + e.getMessage()));
        }
    }

    /**
     * Shared by the show-failure event and both failure paths inside show.
     */
    final void notifyPlayFailed(WMAdapterError error) {
        if (callback != null) {
            callback.onInterstitialAdFailToPlaying(error);
        }
    }

    /**
     * Follows the handler's own readiness state; once destroy has dropped the handler this is
     * always false.
     */
    @Override
    public final boolean isReady() {
        if (videoHandler != null) {
            return videoHandler.isReady();
        }

        return false;
    }

    /**
     * Only drops the reference. Until load runs again, show reports a play failure and isReady
     * returns false.
     */
    @Override
    public final void destroy() {
        if (videoHandler != null) {
            videoHandler = null;
        }
    }
}
