/*
 * Wraps a third-party splash ad as a mediation splash adapter. loadAd creates and loads the ad on
 * a pool thread, and the listener maps load, show, click, close and failure events onto the base
 * class's splash callbacks. When bidding, onAdLoaded sends the price before load success. showAd
 * later draws the loaded ad into a container on the UI thread, and notifyBiddingResult passes the
 * auction outcome back to the ad.
 */
package com.ads.adapter.tobid;

import android.app.Activity;
import android.view.ViewGroup;

import com.ads.adapter.ThreadUtils;
import com.octopus.ad.SplashAd;
import com.octopus.ad.SplashAdListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.Map;

public class OctopusSplashLoader extends WMCustomSplashAdapter {

    /**
     * Set on the pool thread by loadAd; showAd, isReady and notifyBiddingResult skip work while it
     * is null.
     */
    SplashAd mSplashAd;

    @Override
    public void loadAd(Activity activity, ViewGroup container, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        ThreadUtils.runOnThreadPool(() -> {

            try {
                String placementId = (String) serverExtra.get("placementId");

                mSplashAd = new SplashAd(activity, placementId, new SplashAdListener() {
                    @Override
                    public void onAdLoaded() {
                        // 竞价
                        if (isBidding()) {
                            // A negative price is clamped, so -1.0 is sent as "0.0" and 4.0 as
                            // "4.0".
                            double uppedPrice = mSplashAd.getPrice();
                            if (uppedPrice < 0) {
                                uppedPrice = 0;
                            }
                            callLoadBiddingSuccess(new BidPrice("" + uppedPrice));
                            callLoadSuccess();
                        } else {
                            // 成功流程
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onAdShown() {
                        callSplashAdShow();
                    }

                    @Override
                    public void onAdFailedToLoad(int errcode) {
                        // 失败流程
                        callLoadFail(new WMAdapterError(errcode, String.valueOf(errcode)));

                    }

                    @Override
                    public void onAdClosed() {
                        callSplashAdClosed();
                    }

                    @Override
                    public void onAdClicked() {
                        callSplashAdClick();
                    }

                    // Countdown ticks and cache results are ignored; load success comes only from
                    // onAdLoaded.
                    @Override
                    public void onAdTick(long millisUtilFinished) {

                    }

                    @Override
                    public void onAdCacheLoaded(boolean success) {
                    }
                });
                mSplashAd.openAdInNativeBrowser(true);
                mSplashAd.loadAd();
            } catch (Exception e) {
                // A failure while building or starting the ad is reported as an adapter-load error
                // carrying the exception message.
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
            }
        });

    }

    @Override
    public void showAd(Activity activity, ViewGroup container, Map<String, Object> extra) {
        ThreadUtils.runOnUIThreadByThreadPool(() -> {
            if (mSplashAd != null) {
                // Draws into the container given to showAd, not the one passed to loadAd.
                mSplashAd.showAd(container);
            }
        });
    }

    @Override
    public void destroyAd() {
    }

    @Override
    public boolean isReady() {
        return mSplashAd != null && mSplashAd.isLoaded();
    }

    // 竞价类型为 0 或 1 时按竞价处理
    final boolean isBidding() {
        return getBiddingType() == 0
                || getBiddingType() == 1;
    }

    @Override
    public void notifyBiddingResult(boolean win, String biggestPrice, Map<String, Object> extra) {
        super.notifyBiddingResult(win, biggestPrice, extra);
        if (mSplashAd != null) {
            if (win) {
                mSplashAd.sendWinNotice(0);
            } else {
                // The price is truncated toward zero, e.g. "8.7" becomes 8. A value that does not
                // parse throws from here.
                mSplashAd.sendLossNotice((int) Double.parseDouble(biggestPrice), "1002", "OTHER");
            }
        }
    }
}
