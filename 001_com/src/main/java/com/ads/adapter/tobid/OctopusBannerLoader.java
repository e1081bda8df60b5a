/*
 * Adapts a third-party banner ad to the mediation banner adapter. loadAd builds and loads the
 * banner on a pool thread, and the ad's listener turns render, show, click, close and failure
 * events into the base class's callbacks. Load success is reported from the render callback, once
 * a view exists. That view is sized to the screen width and is what getBannerView returns.
 */
package com.ads.adapter.tobid;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.octopus.ad.BannerAd;
import com.octopus.ad.BannerAdListener;
import com.octopus.ad.internal.utilities.ViewUtil;
import com.octopus.ad.utils.ThreadUtils;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.Map;

public class OctopusBannerLoader extends WMCustomBannerAdapter {

    /**
     * Assigned on the pool thread in loadAd; isReady stays false until it exists and reports
     * itself loaded.
     */
    private BannerAd mBannerAd;
    /**
     * Stays null until a non-null view is rendered, so getBannerView returns null before then.
     */
    private View mBannerView;

    @Override
    public void loadAd(Activity activity, Map<String, Object> info, final Map<String, Object> serverExtra) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                String placementId = (String) serverExtra.get("placementId");

                mBannerAd = new BannerAd(activity, placementId, new BannerAdListener() {
                    // 成功流程 loadSuccess
                    // 失败流程 loadFail

                    @Override
                    public void onRenderSuccess(View view) {
                        // A null rendered view is treated as a load failure with code 9999, so no
                        // success or bid price is reported for it.
                        if (view == null) {
                            // 失败流程
                            callLoadFail(new WMAdapterError(9999, "渲染失败"));
                        } else {
                            mBannerView = view;
                            try {
                                // If the key is missing, null is unboxed; if the value is not an
                                // Integer, the cast fails. Either exception goes to the catch,
                                // which applies the 120-pixel default. A negative height leaves
                                // the view's own layout params in place.
                                int height = (int) serverExtra.get("ad_key_height");
                                if (height >= 0) {
                                    mBannerView.setLayoutParams(getBannerSize(activity, height));
                                }
                            } catch (Exception e) {
                                mBannerView.setLayoutParams(getBannerSize(activity, 0));
                            }
                            // The bid price goes out first and the plain load success second.
                            if (isBidding()) {
                                // 竞价
                                double uppedPrice = mBannerAd.getPrice();
                                // A negative price is clamped, so -1.0 is sent as the string
                                // "0.0", while 2.5 is sent as "2.5".
                                if (uppedPrice < 0) uppedPrice = 0;
                                callLoadBiddingSuccess(new BidPrice("" + uppedPrice));
                                callLoadSuccess();
                            } else {
                                // 非竞价
                                callLoadSuccess();
                            }
                        }
                    }

                    // Left empty because success is signalled from onRenderSuccess.
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdShown() {
                        callBannerAdShow();
                    }

                    @Override
                    public void onAdFailedToLoad(int errcode) {
                        // 失败流程
                        callLoadFail(new WMAdapterError(errcode, String.valueOf(errcode)));
                    }

                    @Override
                    public void onAdClosed() {
                        callBannerAdClosed();
                    }

                    @Override
                    public void onAdClicked() {
                        callBannerAdClick();
                    }
                });
                mBannerAd.openAdInNativeBrowser(true);

                // 加载广告
                mBannerAd.loadAd();
            }
        });
    }

    @Override
    public boolean isReady() {
        return mBannerAd != null && mBannerAd.isLoaded();
    }

    // 竞价类型为 0 或 1 时按竞价处理
    private boolean isBidding() {
        return getBiddingType() == 0
                || getBiddingType() == 1;
    }

    @Override
    public void destroyAd() {
    }

    @Override
    public View getBannerView() {
        return mBannerView;
    }

    /**
     * Width is the screen width, and a requested height of 0 or less becomes 120. So height 0
     * gives screenWidth x 120, while 300 gives screenWidth x 300. The LinearLayout params are
     * copied into plain ViewGroup.LayoutParams, which keep only width and height.
     */
    private ViewGroup.LayoutParams getBannerSize(Context context, int requestedHeight) {
        int width = ViewUtil.getScreenWidth(context);
        int height = requestedHeight <= 0 ? 120 : requestedHeight;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        return new ViewGroup.LayoutParams(layoutParams);
    }
}
