/**
 * Stand-in for the short-drama SDK's entry point DJXSdk (not served). init() reads
 * the drama catalog shipped with the stand-in (drama_catalog.json beside this class, on the class path);
 * start() then succeeds when the catalog was read, isStartSuccess() turns true and the listener is told.
 * service() answers from that catalog and from the user's actions; factory() makes the player widgets.
 */
package com.bytedance.sdk.djx;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.djx.core.DramaStore;
import com.bytedance.sdk.djx.core.PlayerWidget;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;

import java.io.InputStream;

public final class DJXSdk {
    private static final String TAG = "DJXSdk";
    private static final String CATALOG = "drama_catalog.json";

    private static DJXSdkConfig sConfig;
    private static volatile boolean sStarted;
    private static String sInitError = "DJXSdk.init was not called";
    private static final DramaStore sStore = new DramaStore();

    private static final IDJXWidgetFactory sFactory = new IDJXWidgetFactory() {
        @Override
        public IDJXWidget createDramaDetail(DJXWidgetDramaDetailParams params) {
            return PlayerWidget.detail(sStore, params);
        }

        @Override
        public IDJXWidget createDraw(DJXWidgetDrawParams params) {
            return PlayerWidget.draw(sStore, params);
        }
    };

    private DJXSdk() {
    }

    /** @param configName the SDK settings file name of the real SDK; the stand-in reads its own catalog. */
    public static synchronized void init(Context context, String configName, DJXSdkConfig config) {
        sConfig = config;
        if (sStore.isLoaded()) {
            sInitError = null;
            return;
        }
        try (InputStream in = DJXSdk.class.getResourceAsStream(CATALOG)) {
            if (in == null) {
                sInitError = CATALOG + " not found on the class path";
            } else {
                sStore.load(in);
                sInitError = null;
            }
        } catch (Exception e) {
            sInitError = "cannot read " + CATALOG + ": " + e;
        }
        if (sConfig != null && sConfig.isDebug()) {
            Log.d(TAG, "init " + configName + (sInitError == null ? " ok" : " failed: " + sInitError));
        }
    }

    public static void start(StartListener listener) {
        boolean ok;
        String message;
        synchronized (DJXSdk.class) {
            ok = sInitError == null;
            message = ok ? "success" : sInitError;
            sStarted = ok;
        }
        if (listener != null) {
            listener.onStartComplete(ok, message);
        }
    }

    public static boolean isStartSuccess() {
        return sStarted;
    }

    public static IDJXService service() {
        return sStore;
    }

    public static IDJXWidgetFactory factory() {
        return sFactory;
    }

    public interface StartListener {
        void onStartComplete(boolean isSuccess, String message);
    }
}
