/*
 * Connects an Octopus RewardVideoAd to the mediation reward adapter. loadAd builds the ad on a
 * thread pool, routes each listener event to the matching call* method, then starts loading.
 * showAd, isReady and notifyBiddingResult all work on the ad that loadAd stored. Until that ad
 * exists, they show nothing, return false or send no notice.
 */
package com.ads.adapter.tobid;

import android.app.Activity;
import android.text.TextUtils;

import com.octopus.ad.RewardItem;
import com.octopus.ad.RewardVideoAd;
import com.octopus.ad.RewardVideoAdListener;
import com.octopus.ad.utils.ThreadUtils;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.veltazo.mzhd.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class OctopusRewardLoader extends WMCustomRewardAdapter {

    /**
     * Written on the pool thread inside loadAd and read by showAd, isReady and
     * notifyBiddingResult; each loadAd call replaces it.
     */
    private RewardVideoAd mRewardVideoAd;

    @Override
    public void loadAd(Activity activity, Map<String, Object> info, final Map<String, Object> serverExtra) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {

                // Cast without a check, so a missing key passes a null placement id to the ad.
                String placementId = (String) serverExtra.get("placementId");

                mRewardVideoAd = new RewardVideoAd(activity, placementId, new RewardVideoAdListener() {
                    @Override
                    public void onRewarded(RewardItem item) {
                        // 回调到上层激励成功
                        callVideoAdReward(true);

                    }

                    @Override
                    public void onRewardVideoAdClosed() {
                        callVideoAdClosed();
                    }

                    @Override
                    public void onRewardVideoAdShown() {
                        callVideoAdShow();
                    }

                    @Override
                    public void onRewardVideoAdLoaded() {
                        // In bidding mode the price is reported before load success. A negative
                        // price is clamped to zero, so -1 becomes the string "0.0", while 12.5
                        // becomes "12.5".
                        if (isBidding()) {
                            // 竞价
                            double uppedPrice = mRewardVideoAd.getPrice();
                            if (uppedPrice < 0) {
                                uppedPrice = 0;
                            }
                            callLoadBiddingSuccess(new BidPrice("" + uppedPrice));
                            callLoadSuccess();
                        } else {
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onRewardVideoAdClicked() {
                        callVideoAdClick();
                    }

                    @Override
                    public void onRewardVideoAdFailedToLoad(int errcode) {
                        // 失败流程
                        callLoadFail(new WMAdapterError(errcode, String.valueOf(errcode)));
                    }

                    @Override
                    public void onRewardVideoAdComplete() {
                        callVideoAdPlayComplete();
                    }


                    @Override
                    public void onRewardVideoCached(boolean b) {

                    }
                });

                // The user id is attached only when non-empty and is set before loadAd is called.
                if (!TextUtils.isEmpty(AppUtils.INSTANCE.getUserId())) {
                    mRewardVideoAd.setUserId(AppUtils.INSTANCE.getUserId());
                }

                mRewardVideoAd.openAdInNativeBrowser(true);
                // 加载广告
                mRewardVideoAd.loadAd();
            }
        });
    }


    @Override
    public void showAd(Activity activity, HashMap<String, String> extra, Map<String, Object> serverExtra) {
        // Runs on the UI thread; if loadAd has not yet created the ad, the call does nothing and
        // fires no callback.
        com.ads.adapter.ThreadUtils.runOnUIThreadByThreadPool(() -> {
            if (mRewardVideoAd != null) {
                mRewardVideoAd.show(activity);
            }
        });

    }

    @Override
    public void destroyAd() {
    }

    @Override
    public boolean isReady() {
        // Stays false until the Octopus ad reports itself loaded, including while the pool thread
        // has not yet created it.
        return mRewardVideoAd != null && mRewardVideoAd.isLoaded();
    }

    // 竞价类型为 0 或 1 时按竞价处理
    private boolean isBidding() {
        return getBiddingType() == 0
                || getBiddingType() == 1;
    }

    @Override
    public void notifyBiddingResult(boolean win, String biggestPrice, Map<String, Object> extra) {
        // The parent class is notified first. The Octopus notice is sent only if an ad was
        // created.
        super.notifyBiddingResult(win, biggestPrice, extra);
        if (mRewardVideoAd != null) {
            if (win) {
                mRewardVideoAd.sendWinNotice(0);
            } else {
                // The highest price is parsed as a double and truncated toward zero, so "12.9" is
                // sent as 12. A non-numeric string throws NumberFormatException here.
                mRewardVideoAd.sendLossNotice((int) Double.parseDouble(biggestPrice), "1002", "OTHER");
            }
        }
    }
}
