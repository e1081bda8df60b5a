// Stand-in for YdSDK's BiddingRequest (not served): the SDK-bid auction. No bid server: the place's highest-priced
// SDK-bid source wins; the answer comes on the UI thread as the server's would.
package com.fl.saas.base.bidding;

import android.content.Context;

import com.fl.saas.base.type.AdType;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;

public class BiddingRequest {
    private final String key;
    private final BiddingLoadEvent event;

    public BiddingRequest(String key, Context context, BiddingLoadEvent event) {
        this.key = key;
        this.event = event;
    }

    public void reqSdkBidAd(AdType type, AdPlace place) {
        LogcatUtil.d("YdSDK-Bidding", "sdk bid " + type + " key=" + key);
        event.onStart();
        AdSource best = null;
        for (AdSource source : place.adSources) {
            if (source.isSDKBidAd && (best == null || source.getPrice() > best.getPrice())) best = source;
        }
        final AdSource winner = best;
        DeviceUtil.postUI(() -> {
            if (winner == null) event.onFailed(new YdError(20402, "no SDK bid source"));
            else event.onSucc(winner, null);
        });
    }

    public interface BiddingLoadEvent {
        void onStart();

        void onFailed(YdError error);

        void onSucc(AdSource adSource, Object material);
    }
}
