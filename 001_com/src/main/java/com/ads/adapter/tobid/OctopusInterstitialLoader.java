/*
 * Wraps a third-party interstitial ad as a mediation interstitial adapter. loadAd creates and
 * loads the ad on a pool thread. Its listener forwards click, show, close and failure as the base
 * class's video-ad callbacks, and onAdLoaded reports the price, in bidding mode, before load
 * success. showAd and notifyBiddingResult act only after loadAd has created the ad; until then
 * they do nothing to it.
 */
package com.ads.adapter.tobid;

import android.app.Activity;

import com.ads.adapter.ThreadUtils;
import com.octopus.ad.InterstitialAd;
import com.octopus.ad.InterstitialAdListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class OctopusInterstitialLoader extends WMCustomInterstitialAdapter {


    /**
     * Written on the pool thread in loadAd and read by showAd, isReady and notifyBiddingResult.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public void loadAd(Activity activity, Map<String, Object> info, Map<String, Object> serverExtra) {

        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {

                // Any exception while building the ad or starting the load becomes a load failure
                // with the adapter-load error code and the exception message.
                try {
                    String placementId = (String) serverExtra.get("placementId");

                    mInterstitialAd = new InterstitialAd(activity, placementId, new InterstitialAdListener() {
                        @Override
                        public void onAdClosed() {
                            callVideoAdClosed();
                        }

                        @Override
                        public void onAdClicked() {
                            callVideoAdClick();
                        }

                        @Override
                        public void onAdFailedToLoad(int errcode) {
                            // 失败流程
                            callLoadFail(new WMAdapterError(errcode, String.valueOf(errcode)));
                        }

                        // Cache status is ignored; readiness comes from isLoaded and success from
                        // onAdLoaded.
                        @Override
                        public void onAdCacheLoaded(boolean b) {
                        }

                        @Override
                        public void onAdShown() {
                            callVideoAdShow();
                        }

                        @Override
                        public void onAdLoaded() {
                            // In bidding types 0 and 1 the price is sent before load success. A
                            // negative price is clamped, so -3.0 is reported as "0.0".
                            if (isBidding()) {
                                // 竞价
                                double uppedPrice = mInterstitialAd.getPrice();
                                if (uppedPrice < 0) {
                                    uppedPrice = 0;
                                }
                                callLoadBiddingSuccess(new BidPrice("" + uppedPrice));
                                callLoadSuccess();
                            } else {
                                // 非竞价
                                callLoadSuccess();
                            }
                        }
                    });
                    mInterstitialAd.openAdInNativeBrowser(true);
                    mInterstitialAd.loadAd();
                } catch (Exception e) {
                    callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
                }
            }
        });

    }

    @Override
    public void showAd(final Activity activity, HashMap<String, String> extra, Map<String, Object> serverExtra) {

        // The show runs on the UI thread. If no ad was created or the activity is null, it does
        // nothing and no callback fires.
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null && activity != null) {
                    mInterstitialAd.show(activity);
                }
            }
        });
    }

    @Override
    public void destroyAd() {
    }

    @Override
    public boolean isReady() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    // 竞价类型为 0 或 1 时按竞价处理
    private boolean isBidding() {
        return getBiddingType() == 0
                || getBiddingType() == 1;
    }

    @Override
    public void notifyBiddingResult(boolean win, String biggestPrice, Map<String, Object> extra) {
        // The base class hears the result first; the ad is notified only if it exists.
        super.notifyBiddingResult(win, biggestPrice, extra);
        if (mInterstitialAd != null) {
            if (win) {
                mInterstitialAd.sendWinNotice(0);
            } else {
                // biggestPrice is parsed as a double and truncated toward zero, so "12.9" is sent
                // as 12. A string that does not parse throws NumberFormatException here.
                mInterstitialAd.sendLossNotice((int) Double.parseDouble(biggestPrice), "1002", "OTHER");
            }
        }
    }
}
