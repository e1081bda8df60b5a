/*
 * Runs the concurrent preload of ad strategies, keeping roughly maxConcurrent loads in flight
 * across a list of CTC strategies and a list of normal strategies. preloadStrategies starts the
 * first normal strategies. After that, each failure reported through the shared LoadCallback
 * starts at most one more normal strategy, and the first success stops any further ones. Every
 * started strategy gets a main-thread timeout message. If that message fires, it is turned into an
 * ordinary load failure, so timeouts and real failures take the same path. backupIndex and
 * ctcRemaining are the shared counters that decide which normal strategy comes next.
 */
package com.velrilio.sdk.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.core.BaseAdController;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.utils.PointReporter;
import com.velrilio.sdk.custom.BaseAdapter;
import com.velrilio.sdk.point.PointEntityWind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预加载策略管理
 */
public class PreloadManager {
    private String tag = PreloadManager.class.getSimpleName();
    /**
     * How many normal strategies are started at once when CTC failures first free a slot: with 4
     * normal strategies this starts only normal[0], because min(4, 1) = 1.
     */
    private final int backupLimit = 1;
    private BaseAdController baseController;
    private List<AdConfig> normalStrategies;
    private List<AdConfig> ctcStrategies;
    private int maxConcurrent;
    /**
     * Count of CTC strategies not yet seen failing: it starts at the CTC list size and only drops
     * in the first branch of loadBackupStrategy.
     */
    private int ctcRemaining;
    private Handler handler;
    private long timeoutMillis = 3000; //策略所有adn load超时时间
    /**
     * Every normal strategy that was started, keyed by channel placement key, so a later strategy
     * with the same key replaces the earlier entry.
     */
    private Map<String, AdConfig> strategyMap = new HashMap<>();
    private int backupIndex = 0; //statge对应备份ADN下标
    private StrategyLoader.StrategyCallback strategyListener;
    private LoadCallback callback;
    private WindMillAdRequest adRequest;

    public PreloadManager(BaseAdController base, List<AdConfig> normalList, List<AdConfig> ctcList, int maxConcurrent,
                          StrategyLoader.StrategyCallback listener, WindMillAdRequest request) {
        // Each message with what == 1 is the timeout of the AdConfig carried in obj. It is removed
        // by removeMessages(1, config) for that same instance when the load ends first.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    try {
                        if (msg.obj instanceof AdConfig) {
                            AdConfig config = (AdConfig) msg.obj;
                            WMLogUtil.d(WMLogUtil.TAG, " WMPreloadManager handleMessage timeout " + config.getName());
                            WMAdapterError errorInfo = new WMAdapterError(WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(),
                                    WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                            // The callback field is assigned after the handler, but timeout
                            // messages are only posted by loadStrategy, so it is set by the time
                            // one fires.
                            callback.onLoadFailed(config, errorInfo, "ready");
                        }
                    } catch (Throwable e) {
                        WMLogUtil.e(tag, "WMPreloadManager preLoadAd strategy name" + e.getMessage());
                    }
                }

            }
        };
        callback = new LoadCallback() {

            @Override
            public void onLoadSuccess(AdConfig config, BaseAdapter adAdapter) {
                // A success cancels this strategy's timer and pushes backupIndex to the end of the
                // normal list, so later failures start no further normal strategies.
                handler.removeMessages(1, config);
                config.setPreloadSuccess(true);
                resetBackupIndex();
            }

            @Override
            public void onLoadFailed(AdConfig config, WMAdapterError error, String extra) {
                handler.removeMessages(1, config);
                config.setPreloadFailWithError(true, error);
                reportLoadError(config, error);
                // Each failure, including a timeout, starts at most one replacement, which keeps
                // the number of loads in flight steady until the list runs out.
                loadBackupStrategy(config);


                // Timeouts also reach the controller, but only while it is in preload mode.
                if (error.getErrorCode() == WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode()) {
                    if (baseController != null) {
                        if (baseController.preloadFlag) {
                            baseController.onLoadTimeout(config, error);
                        }
                    }
                }
            }

            @Override
            public void onCancelTimer(AdConfig adStrategy) {
                WMLogUtil.d(WMLogUtil.TAG, "WMPreloadManager onCancelTimer " + adStrategy.getName());
                handler.removeMessages(1, adStrategy);
            }
        };
        baseController = base;
        normalStrategies = normalList;
        ctcStrategies = ctcList;
        this.maxConcurrent = maxConcurrent;
        // ctcList must not be null here; the normal list is also read without a null check later.
        ctcRemaining = ctcList.size();
        strategyListener = listener;
        if (request != null) {
            adRequest = request;
            // A request of ad type 2, or no request at all, keeps the 3000 ms default; any other
            // ad type gets 15000 ms. loadStrategy still prefers a strategy's own nonzero channel
            // timeout.
            if (request.getAdType() != 2) {
                timeoutMillis = 15000;
            }
        }
    }

    /**
     * Example: maxConcurrent 3, one CTC, five normal gives backupIndex = min(5, 3 - 1) = 2, so
     * normal[0] and normal[1] start. The CTC strategies are not started here.
     */
    public void preloadStrategies() {
        if (maxConcurrent > ctcRemaining) { //同时并发数大于ctc优选条数,取并发数
            if (ctcStrategies.size() > 0) {
                backupIndex = Math.min(normalStrategies.size(), maxConcurrent - ctcRemaining);
            } else {
                backupIndex = Math.min(normalStrategies.size(), maxConcurrent);
            }

            List<AdConfig> subList = normalStrategies.subList(0, backupIndex);
            for (int i = 0; i < subList.size(); i++) {
                AdConfig strategy = subList.get(i);
                strategyMap.put(strategy.getChannelPlacementKey(), strategy);
                loadStrategy(strategy);
            }
        } else {
            // CTC strategies already fill every concurrent slot, so normal strategies start only
            // once CTC failures bring ctcRemaining below maxConcurrent.
            WMLogUtil.d(tag, "-----------等待ctc执行结果loadBackupStrategy-----------" + (maxConcurrent - ctcRemaining));
        }
    }

    public void resetBackupIndex() {
        //标记不再继续加载后续normalStrategies
        backupIndex = normalStrategies.size();
    }

    /**
     * Example: maxConcurrent 2 with three CTCs. The first CTC failure leaves ctcRemaining at 2,
     * which frees no slot. The second leaves 1 and starts normal[0], and backupIndex becomes 1.
     * Each later failure takes the else branch and starts normal[backupIndex]. Once backupIndex
     * reaches the list size, nothing more starts.
     */
    public synchronized void loadBackupStrategy(AdConfig adStrategy) {
        if (backupIndex == 0) {// 只有ctc策略，进行第一次后续备份
            if (ctcStrategies.contains(adStrategy)) {
                ctcRemaining--;
            }
            if (maxConcurrent > ctcRemaining) {
                backupIndex = Math.min(normalStrategies.size(), backupLimit);
                for (int i = 0; i < backupIndex; i++) {
                    AdConfig strategy = normalStrategies.get(i);
                    strategyMap.put(strategy.getChannelPlacementKey(), strategy);
                    loadStrategy(strategy);
                }
            }

        } else if (backupIndex < normalStrategies.size()) {
            AdConfig strategy = normalStrategies.get(backupIndex);
            WMLogUtil.d(WMLogUtil.TAG, " WMPreloadManager loadBackupStrategy backupIndex " + backupIndex + " name " + strategy.getName());
            // Advanced before loadStrategy, so a check failure that re-enters this method through
            // onLoadFailed picks the following strategy instead of repeating this one.
            backupIndex++;
            if (strategyMap != null)
                strategyMap.put(strategy.getChannelPlacementKey(), strategy);
            loadStrategy(strategy);
        }
    }

    /**
     * A strategy that fails StrategyChecker is reported through onLoadFailed with "load", which
     * calls loadBackupStrategy again. Because Java monitors are reentrant, this chain runs on the
     * same thread until a strategy passes or the list ends.
     */
    private void loadStrategy(AdConfig adStrategy) {
        try {
            adStrategy.setParallelType(true);
            adStrategy.setParallelPreload(true);
            WindMillError errorInfo = StrategyChecker.checkStrategy(adStrategy);
            if (errorInfo != null && callback != null) {
                WMAdapterError error = new WMAdapterError(errorInfo.getErrorCode(), errorInfo.getMessage());
                callback.onLoadFailed(adStrategy, error, "load");
                return;
            }
            // 先移除已有的超时消息，避免重复计时
            handler.removeMessages(1, adStrategy);
            // The timer is posted before onStrategyLoad, so a result reported during that call can
            // already cancel it.
            Message message = Message.obtain(handler, 1, adStrategy);
            // A strategy with channel timeout 5000 is timed out after 5000 ms; one with 0 falls
            // back to timeoutMillis.
            if (adStrategy.getChannelTimeout() != 0) {
                handler.sendMessageDelayed(message, adStrategy.getChannelTimeout());
            } else {
                handler.sendMessageDelayed(message, timeoutMillis);
            }
            if (strategyListener != null) {
                strategyListener.onStrategyLoad(adStrategy, getCallback());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map, not a copy, so later starts show up in what callers hold.
     */
    public Map<String, AdConfig> getStrategyMap() {
        return strategyMap;
    }

    public LoadCallback getCallback() {
        return callback;
    }

    /**
     * 上传load失败
     */
    private void reportLoadError(AdConfig strategy, WMAdapterError error) {
        // Reports the failure as an "error" point at the "ready" stage, including both internal
        // and external error codes.
        PointReporter.report("error", "ready",
                adRequest, strategy,
                error.getErrorCode(),
                error.getExternalErrorCode(),
                error.getMessage(), new PointReporter.ExtraCallback() {
                    @Override
                    public void onAddExtra(Object extra) {
                        if (extra instanceof PointEntityWind) {


                            PointEntityWind data = (PointEntityWind) extra;
                            if (baseController != null) {

                                // Execution scene "0" marks a failure during preload and "1" any
                                // other; it is left unset without a controller.
                                data.setExecution_scene(baseController.preloadFlag ? "0" : "1");
                            }

                            if (adRequest != null && !TextUtils.isEmpty(adRequest.getLoadId())) {
                                data.setLoad_id(adRequest.getLoadId());
                            }
                        }
                    }
                });
    }

    public interface LoadCallback {

        /**
         * 广告加载成功
         */
        void onLoadSuccess(AdConfig config, BaseAdapter adAdapter);

        /**
         * 广告加载失败或超时
         */
        void onLoadFailed(AdConfig config, WMAdapterError errorInfo, String extra);

        /**
         * 取消超时计时
         */
        void onCancelTimer(AdConfig config);
    }

    /**
     * Drops every pending timeout without touching backupIndex, ctcRemaining or the strategy
     * flags, so failures still reported afterwards can start further strategies.
     */
    public void cancelAll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

}
