/*
 * Adapts an MBridge interstitial handler to the mediation layer's interstitial callbacks. load
 * builds a new handler from the slot and app ids and attaches a listener that turns each SDK event
 * into an InterstitialAdCallback call, then starts a preload. show plays through that same
 * handler. The loaded flag is written by the listener and read by isReady, so load has to succeed
 * before isReady returns true. destroy drops the handler, and show and isReady then fail until the
 * next load.
 */
package com.velrilio.mtg;

import android.content.Context;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;

import java.util.HashMap;
import java.util.Map;

public final class InterstitialHandlerAdapter extends InterstitialAdapter {

    /**
     * Receives every forwarded event; it may be null, and then each notification is dropped
     * because all callers null-check it.
     */
    InterstitialAdCallback callback;
    private Context context;
    private MBInterstitialHandler handler;
    /**
     * True only between a load-success event and either a load failure or a show success, so one
     * preload yields one ready state.
     */
    boolean loaded;

    public InterstitialHandlerAdapter(Context context,
                                      InterstitialAdCallback adCallback) {
        this.context = context;
        this.callback = adCallback;
    }

    /**
     * Never throws to the caller: a missing handler or any Throwable from the SDK goes to
     * onInterstitialAdFailToPlaying instead.
     */
    @Override
    public final void show() {
        try {
            if (handler != null) {
                handler.show();
            } else {
                notifyPlayFailed(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                        "mInterstitialHandler is null when show"));
            }
        } catch (Throwable e) {
            notifyPlayFailed(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),
                    "mtg catch error when show " + e.getMessage()));
        }
    }

    /**
     * Shared by the listener's failure event and load's catch block, so both failure paths reach
     * the same callback method.
     */
    final void notifyLoadFailed(WMAdapterError error) {
        if (callback != null) {
            callback.onInterstitialAdFailToLoad(error);
        }
    }

    @Override
    public final void load(String appId, String slotId, Map<String, Object> extra) {
        try {
            // The handler is configured through a property map, with the slot id under unit_id and
            // the app id under the SDK's placement-id key.
            Map<String, Object> properties = new HashMap<>();
            properties.put("unit_id", slotId);
            properties.put(MBridgeConstans.PLACEMENT_ID, appId);
            // Each load makes a fresh handler, and any earlier one is simply replaced.
            handler = new MBInterstitialHandler(context, properties);
            handler.setInterstitialListener(new InterstitialListener() {
                @Override
                public final void onInterstitialClosed(MBridgeIds mBridgeIds) {
                    if (callback != null) {
                        callback.onInterstitialAdClose(false);
                    }
                }

                @Override
                public final void onInterstitialLoadSuccess(MBridgeIds mBridgeIds) {
                    // This handler has a single load event, so it is reported as both a preload
                    // success and a load success, in that order.
                    loaded = true;
                    if (callback != null) {
                        callback.onInterstitialAdPreLoadSuccess();
                        callback.onInterstitialAdLoadSuccess();
                    }
                }

                @Override
                public final void onInterstitialLoadFail(MBridgeIds mBridgeIds, String s) {
                    loaded = false;
                    notifyLoadFailed(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), s));
                }

                @Override
                public final void onInterstitialShowSuccess(MBridgeIds mBridgeIds) {
                    // Clearing the flag once the ad shows makes isReady false, so one preload
                    // can't report ready twice.
                    loaded = false;
                    if (callback != null) {
                        callback.onInterstitialAdStartPlaying();
                    }
                }

                @Override
                public final void onInterstitialShowFail(MBridgeIds mBridgeIds, String s) {
                    notifyPlayFailed(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), s));
                }

                @Override
                public final void onInterstitialAdClick(MBridgeIds mBridgeIds) {
                    if (callback != null) {
                        callback.onInterstitialAdClick();
                    }
                }
            });
            // The listener is attached before preload is called.
            if (handler != null) {
                handler.preload();
            }
        } catch (Throwable e) {
            notifyLoadFailed(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                    "mtg catch error load " + e.getMessage()));
        }
    }

    final void notifyPlayFailed(WMAdapterError error) {
        if (callback != null) {
            callback.onInterstitialAdFailToPlaying(error);
        }
    }

    /**
     * Needs both a live handler and a preload that has succeeded but not yet been shown. After
     * destroy this returns false even if loaded is still true, because the handler is checked
     * first.
     */
    @Override
    public final boolean isReady() {
        return handler != null && loaded;
    }

    @Override
    public final void destroy() {
        if (handler != null) {
            handler = null;
        }
    }
}
