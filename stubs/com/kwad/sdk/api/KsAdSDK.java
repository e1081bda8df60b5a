/**
 * Stand-in for the Kuaishou ad SDK's KsAdSDK (not served). No network: feed loads give adNum template
 * ads whose getFeedView() is a blank View (onAdShow follows); loads fail (onError) when the shared stub
 * switch {@link WindMillAd#setStubLoadFails(boolean)} is on. Callbacks are posted on the main Looper.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.velrilio.sdk.WindMillAd;

import java.util.ArrayList;
import java.util.List;

public final class KsAdSDK {

    private static final KsLoadManager loadManager = new LoadManager();

    private KsAdSDK() {
    }

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class LoadManager implements KsLoadManager {
        @Override
        public void loadFeedAd(KsScene scene, final FeedAdListener listener) {
            final boolean fails = WindMillAd.isStubLoadFails();
            final int count = Math.max(1, scene != null ? scene.getAdNum() : 1);
            post(() -> {
                if (listener == null) return;
                if (fails) {
                    listener.onError(40003, "no ad (stub load fails)");
                    return;
                }
                List<KsFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) ads.add(new FeedAd());
                listener.onFeedAdLoad(ads);
            });
        }
    }

    private static final class FeedAd implements KsFeedAd {
        private AdInteractionListener listener;
        private View feedView;

        @Override
        public void setAdInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public View getFeedView(Context context) {
            if (feedView == null) {
                feedView = new FrameLayout(context);
                feedView.setOnClickListener(v -> {
                    if (listener != null) listener.onAdClicked();
                });
                post(() -> {
                    if (listener != null) listener.onAdShow();
                });
            }
            return feedView;
        }
    }
}
