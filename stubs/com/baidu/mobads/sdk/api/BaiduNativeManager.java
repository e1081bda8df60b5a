/**
 * Stand-in for the Baidu mobads SDK's BaiduNativeManager (not served). No network: loadExpressAd reports
 * one express ad whose render() gives a blank View (render success, then exposed); loads fail
 * (onNativeFail) when the shared stub switch {@link WindMillAd#setStubLoadFails(boolean)} is on.
 * Callbacks are posted on the main Looper.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.velrilio.sdk.WindMillAd;

import java.util.Collections;
import java.util.List;

public class BaiduNativeManager {

    private final Context context;

    public BaiduNativeManager(Context context, String adPlaceId) {
        this.context = context;
    }

    public void loadExpressAd(RequestParameters requestParameters, final ExpressAdListener listener) {
        final boolean fails = WindMillAd.isStubLoadFails();
        post(() -> {
            if (listener == null) return;
            if (fails) {
                listener.onNativeFail(-1, "no ad (stub load fails)", null);
            } else {
                List<ExpressResponse> responses = Collections.singletonList(new Response(context));
                listener.onNativeLoad(responses);
            }
        });
    }

    public interface ExpressAdListener {

        void onNativeLoad(List<ExpressResponse> responses);

        void onNativeFail(int reason, String message, ExpressResponse response);

        void onNoAd(int reason, String message, ExpressResponse response);

        void onLpClosed();

        void onVideoDownloadFailed();

        void onVideoDownloadSuccess();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class Response implements ExpressResponse {
        private final View adView;
        private ExpressInteractionListener listener;

        Response(Context context) {
            adView = new FrameLayout(context);
            adView.setOnClickListener(v -> {
                if (listener != null) listener.onAdClick();
            });
        }

        @Override
        public void setInteractionListener(ExpressInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void render() {
            post(() -> {
                if (listener != null) listener.onAdRenderSuccess(adView, adView.getWidth(), adView.getHeight());
            });
            post(() -> {
                if (listener != null) listener.onAdExposed();
            });
        }

        @Override
        public View getExpressAdView() {
            return adView;
        }
    }
}
