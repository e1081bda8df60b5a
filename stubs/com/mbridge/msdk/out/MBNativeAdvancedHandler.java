/**
 * Stand-in for Mintegral's MBNativeAdvancedHandler (not served): a self-rendering native ad. No network:
 * load() / loadByToken(token) make a blank ad view of the set size (loadByToken fails with no token,
 * every load when {@link com.velrilio.sdk.WindMillAd#setStubLoadFails(boolean)}); a click on the view
 * reports onClick, one on its close button (shown with setCloseButtonState(positive)) onClose; onResume()
 * of a loaded ad logs its impression once; release() drops the view.
 * Callbacks are posted on the main Looper.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrilio.sdk.WindMillAd;

public class MBNativeAdvancedHandler {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final MBridgeIds ids;
    private NativeAdvancedAdListener listener;
    private int width;
    private int height;
    private ViewGroup adView;
    private boolean impressed;
    private boolean closeButton;

    public MBNativeAdvancedHandler(Context context, String placementId, String unitId) {
        this.context = context;
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setNativeViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** 1 on wifi, 2 never, 3 always (the blank view has no video). */
    public void autoLoopPlay(int policy) {
    }

    /** 1 muted, 2 with sound (the blank view has no sound). */
    public void setPlayMuteState(int state) {
    }

    /** positive shows a close button. */
    public void setCloseButtonState(MBMultiStateEnum state) {
        closeButton = state == MBMultiStateEnum.positive;
    }

    public void setAdListener(NativeAdvancedAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        fill(null);
    }

    public void loadByToken(String token) {
        fill(TextUtils.isEmpty(token) ? "bid token is empty" : null);
    }

    private void fill(String error) {
        final String failure = WindMillAd.isStubLoadFails() ? "no fill" : error;
        main.post(() -> {
            if (listener == null) return;
            if (failure != null) {
                listener.onLoadFailed(ids, failure);
                return;
            }
            adView = new FrameLayout(context);
            adView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            adView.setOnClickListener(v -> {
                if (listener != null) listener.onClick(ids);
            });
            if (closeButton) {
                View close = new View(context);
                close.setOnClickListener(v -> {
                    if (listener != null) listener.onClose(ids);
                });
                adView.addView(close);
            }
            listener.onLoadSuccessed(ids);
        });
    }

    public ViewGroup getAdViewGroup() {
        return adView;
    }

    public void onResume() {
        if (adView != null && !impressed) {
            impressed = true;
            main.post(() -> {
                if (listener != null) listener.onLogImpression(ids);
            });
        }
    }

    /** Pauses the ad's video (the blank view has none). */
    public void onPause() {
    }

    public void release() {
        adView = null;
        listener = null;
    }
}
