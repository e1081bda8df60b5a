/*
 * Loads and shows rewarded video ads, and can confirm rewards with the server. Requests go through
 * the base class, and show() only proceeds once request() has run and the chosen adapter reports
 * its video ready. The wrapping listener logs each event and passes it on to the caller's
 * listener. When the ad place has server verification enabled, it starts a verify request on show.
 * Its completion sets isVerifyDone, which lets a later reward event notify the check listener with
 * the request id.
 */
package com.fl.saas.base.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.fl.saas.base.adapter.AdViewVideoAdapter;
import com.fl.saas.base.base.builder.InnerVideoBuilder;
import com.fl.saas.base.cache.AdAdapterCache;
import com.fl.saas.base.interfaces.AdViewVideoCheckListener;
import com.fl.saas.base.interfaces.AdViewVideoListener;
import com.fl.saas.base.manager.manager.BuilderLoadManager;
import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.base.type.AdType;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.common.util.feature.Optional;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;

public class AdViewVideoManager extends BuilderLoadManager<InnerVideoBuilder<?>, AdViewVideoAdapter, AdViewVideoListener> {

    /**
     * Static, so every instance of this manager shares one adapter cache; it is created on the
     * first getCaches() call.
     */
    private static AdAdapterCache<AdViewVideoAdapter> cacheAdapters;

    /**
     * Set by request() and never cleared in this class, so once any request has been made show()
     * passes this check.
     */
    private boolean isRequestAd = false;
    /**
     * Reset on every request() and set only by the verify callback in onAdShow, so a verification
     * from a previous ad never carries over.
     */
    private boolean isVerifyDone = false;

    public AdViewVideoManager() {
        super(AdType.RewardVideo);
    }

    /**
     * Returns false until the config request has stored an ad place, and also when the place's
     * flag is false.
     */
    private boolean isServerVerify() {
        return Optional.ofNullable(getAdPlace())
                .map(place -> place.server_verify).orElse(false);
    }

    @Override
    public AdAdapterCache<AdViewVideoAdapter> getCaches() {
        if (cacheAdapters == null) {
            cacheAdapters = new AdAdapterCache<>();
        }
        return cacheAdapters;
    }

    @Override
    protected AdViewVideoListener initProxyEventListener(InnerVideoBuilder<?> builder) {
        // Both listeners are taken from the builder once per request and either may be null, which
        // is why every forward below checks first.
        final AdViewVideoListener adViewAdInterface = builder.getEventListener();
        final AdViewVideoCheckListener checkListener = builder.getCheckListener();
        return new AdViewVideoListener() {
            @Override
            public void onAdShow() {
                LogcatUtil.d("YdSDK-Video", "onAdShow");
                AdViewVideoAdapter validAdapter = getValidAdapterOrNull();

                final String userId = builder.getUserId();
                // Verification starts only when all four hold: the place enables it, the user id
                // is non-empty, a check listener exists, and an adapter is loaded; otherwise the
                // event is just passed on.
                if (isServerVerify() && !TextUtils.isEmpty(userId) && checkListener != null && validAdapter != null) {
                    AdSource adSource = validAdapter.getAdSource();
                    // The price is sent as a decimal string, so a source price of 150 becomes
                    // "150".
                    int price = adSource.getPrice();
                    ConfigHelper.getInstance().reqVideoVerify(
                            userId,
                            builder.getCustomData(),
                            DeviceUtil.appId,
                            builder.getKey(),
                            adSource.req_id,
                            price + "",
                            () -> isVerifyDone = true);
                }

                if (null == adViewAdInterface) {
                    return;
                }
                adViewAdInterface.onAdShow();
            }

            @Override
            public void onAdClick(String clickUrl) {
                LogcatUtil.d("YdSDK-Video", "onAdClick");
                if (null == adViewAdInterface) {
                    return;
                }
                adViewAdInterface.onAdClick(clickUrl);
            }

            @Override
            public void onVideoCompleted() {
                LogcatUtil.d("YdSDK-Video", "onVideoCompleted");
                if (null == adViewAdInterface) {
                    return;
                }
                adViewAdInterface.onVideoCompleted();
            }

            @Override
            public void onSkipVideo() {
                LogcatUtil.d("YdSDK-Video", "onSkipVideo");
                if (null == adViewAdInterface) {
                    return;
                }
                adViewAdInterface.onSkipVideo();
            }

            @Override
            public void onAdClose() {
                LogcatUtil.d("YdSDK-Video", "onAdClose");
                if (null == adViewAdInterface) {
                    return;
                }
                adViewAdInterface.onAdClose();
            }

            @Override
            public void onVideoReward(double reward) {
                LogcatUtil.d("YdSDK-Video", "onVideoReward:" + reward);
                // The check listener is called only if the verify callback has already run; a
                // reward that arrives before verification completes reaches only the normal
                // listener. checkListener cannot be null here, because isVerifyDone is only set
                // through the path that required it.
                if (isServerVerify() && isVerifyDone) {
                    checkListener.onVideoCheckReward(getReqId());
                }
                if (null == adViewAdInterface) {
                    return;
                }
                adViewAdInterface.onVideoReward(reward);
            }

            @Override
            public void onAdFailed(YdError error) {
                LogcatUtil.d("YdSDK-Video", "onAdFailed: " + error);
                if (null == adViewAdInterface) {
                    return;
                }
                adViewAdInterface.onAdFailed(error);
            }

            @Override
            public void onVideoPrepared() {
                LogcatUtil.d("YdSDK-Video", "onVideoPrepared");
                if (null == adViewAdInterface) {
                    return;
                }
                adViewAdInterface.onVideoPrepared();
            }
        };
    }

    /**
     * 判断广告是否加载完毕
     */
    public boolean isReady() {
        // Returns false when no valid adapter exists yet.
        return getValidAdapter().map(AdViewVideoAdapter::isVideoReady)
                .orElse(false);
    }

    @Override
    public void request(InnerVideoBuilder<?> builder) {
        super.request(builder);
        isRequestAd = true;
        // Cleared after the base request starts so the new ad begins unverified.
        isVerifyDone = false;
    }

    /**
     * 展示广告
     */
    public void show() {
        // Checks run in order, request first and then readiness; each failure reports code 20410
        // through onAdFailed and returns without showing.
        if (!isRequestAd) {
            LogcatUtil.d("YdSDK-Video", "调用show()方法前，必须先调用requestAd()方法");
            onAdFailed(new YdError(20410, "未执行requestAd()方法"));
            return;
        }
        if (!isReady()) {
            LogcatUtil.d("YdSDK-Video", "调用show()方法前，必须先检查isReady()状态，或者在onVideoPrepared()回调后调用");
            onAdFailed(new YdError(20410,
                    "调用show()方法前，必须先检查isReady()状态，或者在onVideoPrepared()回调后调用"));
            return;
        }

        // A true isReady() means an adapter was present, so ifPresent normally runs here.
        getValidAdapter().ifPresent(AdViewVideoAdapter::showVideoAd);
    }

    /**
     * 展示广告
     */
    public void show(Activity activity) {
        if (!isRequestAd) {
            LogcatUtil.d("YdSDK-Video", "调用show()方法前，必须先调用requestAd()方法");
            onAdFailed(new YdError(20410, "未执行requestAd()方法"));
            return;
        }
        if (!isReady()) {
            LogcatUtil.d("YdSDK-Video", "调用show()方法前，必须先检查isReady()状态，或者在onVideoPrepared()回调后调用");
            onAdFailed(new YdError(20410,
                    "调用show()方法前，必须先检查isReady()状态，或者在onVideoPrepared()回调后调用"));
            return;
        }

        // Same checks as show(), but the activity is handed to the adapter.
        getValidAdapter().ifPresent(adapter -> adapter.showVideoAd(activity));
    }
}
