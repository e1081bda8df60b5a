/*
 * Loads one MBridge native advanced ad for a placement and hands it to the host callback as a list
 * of WMNativeAdData. load clears earlier ads, converts the requested dp sizes to pixels and
 * applies the autoplay, mute and close-button extras. It then starts a token load or a plain load,
 * depending on the adapter's bidding type. On success, the handler's listener adds an
 * ExpressNativeAd wrapping the ad view, and it forwards impression, click and close events to
 * every ad in the shared list. show, reset and destroy map to the handler's resume, pause and
 * release.
 */
package com.velrilio.mtg;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.czhj.sdk.logger.SigmobLog;
import com.mbridge.msdk.out.MBMultiStateEnum;
import com.mbridge.msdk.out.MBNativeAdvancedHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.NativeAdvancedAdListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MtgNativeAdvancedLoader extends NativeAdapter {
    /**
     * Created anew by each load call and shared with the listener callbacks and with show, reset
     * and destroy; destroy sets it to null.
     */
    MBNativeAdvancedHandler advancedHandler;
    WMCustomNativeAdapter adapter;
    /**
     * The same list instance is returned by getAds and handed to onNativeAdLoadSuccess; load
     * clears it, so earlier results do not survive a new load.
     */
    List<WMNativeAdData> ads = new ArrayList<>();

    private Activity activity;
    NativeAdCallback listener;

    public MtgNativeAdvancedLoader(Activity activity, WMCustomNativeAdapter adapter, NativeAdCallback listener) {
        this.activity = activity;
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void load(String appId, String placementId, Map<String, Object> sizes, Map<String, Object> extra, String bidPayload) {
        try {
            // Clearing first makes isReady false until the new request succeeds.
            ads.clear();
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + appId + ":" + placementId);


            // Defaults used when sizes is null or unreadable; 573 is 1020*9/16 truncated, the same
            // 16:9 rule applied below when no height is given.
            int expressViewWidth = 1020;
            int expressViewHeight = 573;
            if (sizes != null) {
                try {
                    // The width is only applied once the height has been resolved as well
                    int width = 1020;
                    Object dpWidth = sizes.get("ad_key_width");
                    // Values must be Integer; anything else throws ClassCastException, which the
                    // empty catch swallows, and because expressViewWidth is assigned last the
                    // defaults stay in effect. A width of 0 counts as not given.
                    if (dpWidth != null && (int) dpWidth != 0) {
                        width = dpToPx((int) dpWidth);
                    }
                    Object dpHeight = sizes.get("ad_key_height");
                    if (dpHeight != null && (int) dpHeight != 0) {
                        expressViewHeight = dpToPx((int) dpHeight);
                    } else {
                        // A missing or zero height follows the width at 16:9; for example, width
                        // 360 dp at density 2.0 gives 720 px and height 720*9/16 = 405 px.
                        expressViewHeight = width * 9 / 16;
                    }
                    expressViewWidth = width;
                } catch (Exception e) {

                }
            }
            WMLogUtil.d(WMLogUtil.TAG, expressViewWidth + "-----expressViewWidth--------expressViewHeight-------:" + expressViewHeight);
            advancedHandler = new MBNativeAdvancedHandler(activity, appId, placementId);
            advancedHandler.setNativeViewSize(expressViewWidth, expressViewHeight);
            if (extra != null) {
                try {
                    Object autoPlayPolicy = extra.get("autoPlayPolicy");
                    Object autoPlayMuted = extra.get("autoPlayMuted");
                    Object showClose = extra.get("showClose");
                    // Each extra must be a CharSequence; a value of another type throws
                    // ClassCastException, which is caught below, and the settings after it are
                    // skipped. Unrecognised strings leave the handler's default.
                    if (!TextUtils.isEmpty((CharSequence) autoPlayPolicy)) {
                        if (autoPlayPolicy.equals("WIFI")) {
                            advancedHandler.autoLoopPlay(1);
                        } else if (autoPlayPolicy.equals("ALWAYS")) {
                            advancedHandler.autoLoopPlay(3);
                        } else if (autoPlayPolicy.equals("NEVER")) {
                            advancedHandler.autoLoopPlay(2);
                        }
                    }
                    if (!TextUtils.isEmpty((CharSequence) autoPlayMuted)) {
                        if (autoPlayMuted.equals("1")) {
                            advancedHandler.setPlayMuteState(1);
                        } else if (autoPlayMuted.equals("0")) {
                            advancedHandler.setPlayMuteState(2);
                        }
                    }
                    if (!TextUtils.isEmpty((CharSequence) showClose)) {
                        if (showClose.equals("1")) {
                            advancedHandler.setCloseButtonState(MBMultiStateEnum.positive);
                        } else if (showClose.equals("0")) {
                            advancedHandler.setCloseButtonState(MBMultiStateEnum.negative);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            advancedHandler.setAdListener(new NativeAdvancedAdListener() {
                @Override
                public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                    WMLogUtil.d("-----------onLoadFailed---------" + s);
                    if (listener != null) {
                        WMAdapterError error = new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), s);
                        listener.onNativeAdFailToLoad(error);
                    }
                }

                @Override
                public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                    // advancedHandler is null if destroy ran before this callback, and the load is
                    // then reported as failed.
                    ViewGroup adView = null;
                    if (advancedHandler != null) {
                        adView = advancedHandler.getAdViewGroup();
                    }

                    WMLogUtil.d(WMLogUtil.TAG, "-----------onLoadSuccessed---------" + adView);
                    // A null view, or one already attached to a parent, is reported as a failure
                    // with code 0, so the host never receives a view it cannot add.
                    if (adView == null || adView.getParent() != null) {
                        if (listener != null) {
                            WMAdapterError error = new WMAdapterError(0, "mAdvancedNativeView is null");
                            listener.onNativeAdFailToLoad(error);
                        }
                    } else {
                        // The callback receives the whole list, not just the new ad.
                        ExpressNativeAd expressNativeAd = new ExpressNativeAd(advancedHandler, adapter, adView);
                        ads.add(expressNativeAd);
                        if (listener != null) {
                            listener.onNativeAdLoadSuccess(ads);
                        }
                    }
                }

                @Override
                public void onLogImpression(MBridgeIds mBridgeIds) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onLogImpression---------");
                    // Each ad in the list is notified, both through its own interaction listener
                    // with the adapter's ad info and through the loader callback. The cast to
                    // ExpressNativeAd holds because only onLoadSuccessed adds to the list.
                    if (ads != null && ads.size() > 0) {
                        for (int i = 0; i < ads.size(); i++) {
                            WMNativeAdData adData = ads.get(i);
                            ExpressNativeAd ad = (ExpressNativeAd) adData;
                            if (ad != null) {

                                if (ad.interactionListener != null && ad.adapter != null) {
                                    ad.interactionListener.onADExposed(ad.adapter.getAdInFo(ad));

                                }
                                if (listener != null) {
                                    listener.onADExposure(adData);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onClick(MBridgeIds mBridgeIds) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onClick---------");
                    // Clicks are passed on to every ad in the same way as impressions.
                    if (ads != null && ads.size() > 0) {
                        for (int i = 0; i < ads.size(); i++) {
                            WMNativeAdData adData = ads.get(i);
                            ExpressNativeAd ad = (ExpressNativeAd) adData;
                            if (ad != null) {
                                if (ad.interactionListener != null && ad.adapter != null) {
                                    ad.interactionListener.onADClicked(ad.adapter.getAdInFo(ad));
                                }
                                if (listener != null) {
                                    listener.onADClicked(adData);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onClose(MBridgeIds mBridgeIds) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onClose---------");
                    // Closing the ad reports a dislike selection with index 0 and reason "mtg" to
                    // each ad whose dislike callback is set.
                    if (ads != null && ads.size() > 0) {
                        for (int i = 0; i < ads.size(); i++) {
                            ExpressNativeAd ad = (ExpressNativeAd) ads.get(i);
                            if (ad != null) {
                                if (ad.dislikeCallback != null) {
                                    ad.dislikeCallback.onSelected(0, "mtg", true);
                                }
                            }
                        }
                    }
                }

                @Override
                public void showFullScreen(MBridgeIds mBridgeIds) {

                }

                @Override
                public void closeFullScreen(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onLeaveApp(MBridgeIds mBridgeIds) {

                }
            });
            // The handler starts resumed; show calls onResume again later and reset calls onPause.
            advancedHandler.onResume();
            // Bidding type 0 loads with the adapter's own bid response token, 1 with the
            // bidPayload passed in, and any other value loads without a token.
            int biddingType = adapter.getBiddingType();
            if (biddingType == 0) {
                advancedHandler.loadByToken(adapter.getHbResponseStr());
            } else if (biddingType == 1) {
                advancedHandler.loadByToken(bidPayload);
            } else {
                advancedHandler.load();
            }
        } catch (Throwable error) {
            if (listener != null) {
                listener.onNativeAdFailToLoad(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), error.getMessage()));
            }
        }
    }

    @Override
    public boolean isReady( ) {
        // True once a successful load has added an ad; it does not check whether the handler has
        // since been destroyed.
        return ads.size() > 0;
    }

    @Override
    public void show( ) {
        if (advancedHandler != null) {
            advancedHandler.onResume();
        }
    }

    @Override
    public void destroy( ) {
        if (advancedHandler != null) {
            // With the handler released and set to null, later show and reset calls do nothing and
            // a pending success callback reports failure.
            advancedHandler.release();
            advancedHandler = null;
        }
    }

    @Override
    public void reset( ) {
        if (advancedHandler != null) {
            advancedHandler.onPause();
        }
    }

    @Override
    public List<WMNativeAdData> getAds( ) {
        return ads;
    }

    private int dpToPx(int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 100 dp at density
        // 2.625 gives 262.5 + 0.5 = 263 px. The density comes from the activity passed to the
        // constructor.
        return (int) (dp * density + 0.5F);
    }

}
