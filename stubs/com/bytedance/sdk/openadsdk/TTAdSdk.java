/**
 * Stand-in for the Pangle/CSJ SDK's TTAdSdk (not served). No network: init() keeps the config,
 * start() reports success (fail if init() was not called); banner loads give express ads whose blank View,
 * sized as the slot's accepted image size, render() fills before it reports render success (loads fail when the shared stub switch
 * {@link WindMillAd#setStubLoadFails(boolean)} is on);
 * mediation preload does nothing. Callbacks are posted on the main Looper.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.mediation.IMediationPreloadRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.IMediationManager;
import com.velrilio.sdk.WindMillAd;

import java.util.ArrayList;
import java.util.List;

public final class TTAdSdk {

    private static volatile TTAdConfig config;
    private static volatile boolean initSuccess;
    private static final TTAdManager adManager = new AdManager();
    /**
     * Preload ignores its requests here, while the Pangle mediation SDK loads ads for them ahead
     * of use.
     */
    private static final IMediationManager mediationManager = new IMediationManager() {
        @Override
        public void preload(Activity activity, List<IMediationPreloadRequestInfo> requestInfos,
                            int parallelNum, int requestIntervalS) {
        }
    };

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(final Callback callback) {
        post(() -> {
            if (config == null) {
                initSuccess = false;
                if (callback != null) callback.fail(4000, "TTAdSdk.init was not called");
            } else {
                initSuccess = true;
                if (callback != null) callback.success();
            }
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    public static IMediationManager getMediationManager() {
        return mediationManager;
    }

    public interface Callback {

        void success();

        void fail(int code, String msg);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class AdManager implements TTAdManager {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new AdNative(context);
        }

        @Override
        /** Like the SDK: asks an activity for the phone-state and storage permissions it has not been granted. */
        public void requestPermissionIfNecessary(Context context) {
            List<String> missing = new ArrayList<>();
            for (String p : new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"}) {
                if (context.checkSelfPermission(p) != android.content.pm.PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
            if (context instanceof Activity && !missing.isEmpty()) {
                ((Activity) context).requestPermissions(missing.toArray(new String[0]), 0x77);
            }
        }
    }

    private static final class AdNative implements TTAdNative {
        private final Context context;

        AdNative(Context context) {
            this.context = context;
        }

        @Override
        public void loadBannerExpressAd(AdSlot adSlot, final NativeExpressAdListener listener) {
            final boolean fails = WindMillAd.isStubLoadFails();
            final int count = Math.max(1, adSlot != null ? adSlot.getAdCount() : 1);
            final int width = adSlot != null ? adSlot.getImgAcceptedWidth() : 0;
            final int height = adSlot != null ? adSlot.getImgAcceptedHeight() : 0;
            post(() -> {
                if (listener == null) return;
                if (fails) {
                    listener.onError(20001, "no ad (stub load fails)");
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new ExpressAd(context, width, height));
                }
                listener.onNativeExpressAdLoad(ads);
            });
        }
    }

    private static final class ExpressAd implements TTNativeExpressAd {
        private final FrameLayout view;
        private ExpressAdInteractionListener listener;

        ExpressAd(Context context, int width, int height) {
            view = new FrameLayout(context);
            if (width > 0 && height > 0) view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }

        @Override
        public View getExpressAdView() {
            return view;
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void render() {
            // Renders only a blank child view and never calls onAdShow or onAdClicked, unlike the
            // Pangle SDK, which reports the ad's exposure and clicks to this listener.
            post(() -> {
                view.addView(new View(view.getContext()));
                if (listener != null) listener.onRenderSuccess(view, view.getWidth(), view.getHeight());
            });
        }
    }
}
