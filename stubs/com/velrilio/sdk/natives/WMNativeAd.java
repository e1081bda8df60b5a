/**
 * Stand-in for the ToBid/WindMill SDK's WMNativeAd (not served). No network: loadAd() fills
 * max(1, adCount) blank express ads (self-rendered ones after {@link #setStubSelfRender(boolean)}) and reports onFeedAdLoad (or onError with
 * {@link WindMillError#ERROR_AD_LOAD_FAIL} when {@link WindMillAd#setStubLoadFails(boolean)}).
 * An ad's render() makes a blank View and reports render success then exposed; connectAdToView puts
 * the app renderer's view in the container. Callbacks are posted on the main Looper.
 */
package com.velrilio.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.List;

public class WMNativeAd {

    private final Context context;
    private final WMNativeAdRequest request;
    private final List<WMNativeAdData> nativeADDataList = new ArrayList<>();
    private static volatile boolean stubSelfRender;

    /** Stub switch: when true loads fill self-rendered ads (shown with connectAdToView) instead of express ones. */
    public static void setStubSelfRender(boolean selfRender) {
        stubSelfRender = selfRender;
    }

    public WMNativeAd(Context context, WMNativeAdRequest request) {
        this.context = context;
        this.request = request;
    }

    public void loadAd(final NativeAdLoadListener listener) {
        final String placementId = request.getPlacementId();
        final boolean fails = WindMillAd.isStubLoadFails();
        final boolean express = !stubSelfRender;
        post(() -> {
            nativeADDataList.clear();
            if (fails) {
                if (listener != null) listener.onError(WindMillError.ERROR_AD_LOAD_FAIL, placementId);
                return;
            }
            int count = Math.max(1, request.getAdCount());
            for (int i = 0; i < count; i++) {
                nativeADDataList.add(new LoadedAd(context, new AdInfo(placementId, request.getAdType(), "stub", "0"), express));
            }
            if (listener != null) listener.onFeedAdLoad(placementId);
        });
    }

    public List<WMNativeAdData> getNativeADDataList() {
        return nativeADDataList;
    }

    public interface NativeAdLoadListener {

        void onError(WindMillError error, String placementId);

        void onFeedAdLoad(String placementId);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A filled ad of the stand-in: blank express view (or the app renderer's view), plain clicks. */
    private static final class LoadedAd extends WMNativeAdData {

        private final Context context;
        private final AdInfo adInfo;
        private final boolean express;
        private NativeAdInteractionListener interactionListener;

        LoadedAd(Context context, AdInfo adInfo, boolean express) {
            this.context = context;
            this.adInfo = adInfo;
            this.express = express;
        }

        @Override
        public boolean isExpressAd() {
            return express;
        }

        @Override
        public int getInteractionType() {
            return 0;
        }

        @Override
        public String getTitle() {
            // Fixed empty text in this stub, as are the description, icon url and CTA text below,
            // unlike the SDK, which gives the network ad's own content.
            return "";
        }

        @Override
        public String getDesc() {
            return "";
        }

        @Override
        public String getIconUrl() {
            return "";
        }

        @Override
        public String getCTAText() {
            return "";
        }

        @Override
        public int getAdPatternType() {
            return 0;
        }

        @Override
        public void render() {
            post(() -> {
                View expressView = new FrameLayout(context);
                expressView.setOnClickListener(v -> clicked());
                if (interactionListener != null) {
                    // The FrameLayout has just been created and not yet measured, so the width and
                    // height passed here are always 0 in this stub.
                    interactionListener.onADRenderSuccess(adInfo, expressView, expressView.getWidth(), expressView.getHeight());
                }
            });
            exposed();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void connectAdToView(Activity activity, WMNativeAdContainer container, WMNativeAdRender render) {
            if (render == null) return;
            View adView = render.createView(activity, getAdPatternType());
            render.renderAdView(adView, this);
            if (container != null) {
                container.removeAllViews();
                container.addView(adView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            exposed();
        }

        @Override
        public void bindViewForInteraction(Context context, View view, List<View> clickableViews,
                                           List<View> creativeViews, View disLikeView) {
            if (clickableViews != null) {
                for (View v : clickableViews) v.setOnClickListener(c -> clicked());
            }
            if (creativeViews != null) {
                for (View v : creativeViews) v.setOnClickListener(c -> clicked());
            }
        }

        @Override
        public void bindMediaView(Context context, ViewGroup mediaLayout) {
            if (mediaLayout == null) return;
            mediaLayout.removeAllViews();
            mediaLayout.addView(new View(context), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void setInteractionListener(NativeAdInteractionListener listener) {
            this.interactionListener = listener;
        }

        /**
         * Empty in this stub: the callback is never stored or called, unlike the SDK, which
         * reports a dislike to it.
         */
        @Override
        public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
        }

        /**
         * Also empty here, so no download event ever reaches the listener, unlike the SDK.
         */
        @Override
        public void setDownloadListener(AppDownloadListener listener) {
        }

        private void exposed() {
            post(() -> {
                if (interactionListener != null) interactionListener.onADExposed(adInfo);
            });
        }

        private void clicked() {
            if (interactionListener != null) interactionListener.onADClicked(adInfo);
        }
    }
}
