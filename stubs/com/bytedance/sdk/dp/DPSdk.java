/**
 * Stand-in for the short-video (Douyin content) SDK's entry point DPSdk (not served). init() then start()
 * makes isStartSuccess() true and tells the listener; factory().createDraw() gives the video-feed widget.
 * The feed plays the videos of video_feed.json (beside this class, on the class path) as a plain view.
 */
package com.bytedance.sdk.dp;

import android.content.Context;

import com.bytedance.sdk.dp.core.DPDrawFragment;

public final class DPSdk {
    private static volatile boolean sInited;
    private static volatile boolean sStarted;

    private static final IDPWidgetFactory sFactory = new IDPWidgetFactory() {
        @Override
        public IDPWidget createDraw(DPWidgetDrawParams params) {
            return DPDrawFragment.widget(params);
        }
    };

    private DPSdk() {
    }

    /** @param configName the SDK settings file name of the real SDK (unused by the stand-in). */
    public static void init(Context context, String configName, DPSdkConfig config) {
        sInited = context != null;
    }

    public static void start(StartListener listener) {
        sStarted = sInited;
        if (listener != null) {
            listener.onStartComplete(sStarted, sStarted ? "success" : "DPSdk.init was not called");
        }
    }

    public static boolean isStartSuccess() {
        return sStarted;
    }

    public static IDPWidgetFactory factory() {
        return sFactory;
    }

    public interface StartListener {
        void onStartComplete(boolean isSuccess, String message);
    }
}
