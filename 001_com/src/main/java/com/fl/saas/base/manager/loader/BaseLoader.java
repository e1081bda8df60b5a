/*
 * Drives one ad load: request(key) stores the key, passes it to the AdViewManager and fetches the
 * placement config. On success it stores the place, starts SDK-side bidding when the place uses
 * bidding, and then asks the manager for SDK ads. Adapters are bound to the loader's context and
 * manager before loading on the UI thread, and failures are forwarded to the owning ManagerLoader.
 * The time from the config request to the first filled ad is reported once, and a preload turns
 * that report off.
 */
package com.fl.saas.base.manager.loader;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.bidding.BiddingRequest;
import com.fl.saas.base.interfaces.AdMaterialJson;
import com.fl.saas.base.interfaces.PreloadDoneCallback;
import com.fl.saas.base.manager.api.AdapterGenerator;
import com.fl.saas.base.manager.api.LoadAPI;
import com.fl.saas.base.manager.api.ManagerInfoAPI;
import com.fl.saas.base.manager.api.ManagerLoader;
import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.base.rest.ReportHelper;
import com.fl.saas.base.type.AdType;
import com.fl.saas.base.widget.AdInfo;
import com.fl.saas.common.listener.ApiSaaSListener;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.common.util.feature.Optional;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;

public abstract class BaseLoader<T extends AdapterAPI> implements LoadAPI, ManagerInfoAPI, AdapterGenerator {
    /**
     * The owning loader, which supplies the context, cache, failure callbacks and adapter binding.
     */
    protected ManagerLoader<T> mLoader;
    private AdPlace mAdPlace;
    /**
     * Built in the constructor with this loader passed in, so it is never null.
     */
    private final AdViewManager manager;
    private String key;

    /**
     * Once true it is never reset here, so each loader reports elapsed time at most once.
     */
    private boolean isTrafficTimeReported = false;
    private long trafficStartTime;

    public BaseLoader(ManagerLoader<T> mLoader) {
        this.mLoader = mLoader;
        manager = new AdViewManager(this);
    }

    private Optional<AdSource> getValidAdSource() {
        return getValidAdapter().map(AdapterAPI::getAdSource);
    }

    /**
     * 绑定Manager相关参数
     */
    private AdapterAPI handleAdapterConfig(AdapterAPI adapter) {
        // Returns null when no context is available or binding throws, so callers must check the
        // result.
        return mLoader.getContextOpt().map(context -> {
            try {
                return mLoader.bindAdapter(adapter)
                        .setContext(context)
                        .setAdAdapter(manager);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }).orElse(null);
    }

    /**
     * 竞价信息上传
     */
    public void biddingResultUpload(boolean isSecond, int firstPrice, int bidFloor) {
        manager.biddingResultUpload(isSecond, firstPrice, bidFloor);
    }

    /**
     * 资源清理
     */
    @Override
    public void destroy() {
        manager.destroy();
    }

    /**
     * 获取广告SDK相关信息
     */
    @Override
    public AdInfo getAdInfo() {
        // Falls back to an empty AdInfo when no valid adapter is loaded.
        return getValidAdSource()
                .map(source -> AdInfo.create(source.mAdv_id, source.mTagid))
                .orElseGet(AdInfo::createEmpty);
    }


    public AdPlace getAdPlace() {
        return mAdPlace;
    }

    /**
     * 获取ecpm
     */
    @Override
    public int getEcpm() {
        // Returns 0 when no adapter is loaded.
        return getValidAdSource().map(AdSource::getAdvPrice).orElse(0);
    }

    public String getMaterialJson() {
        T adapter = getValidAdapterOrNull();
        if (adapter instanceof AdMaterialJson) {
            return ((AdMaterialJson) adapter).getMaterialJson();
        }
        // Also returned when no adapter is loaded or the adapter does not implement
        // AdMaterialJson.
        return "";
    }

    /**
     * 获取requestId
     */
    public String getReqId() {
        return getValidAdSource().map(s -> s.req_id).orElse("");
    }

    /**
     * 获取当前有效的适配器
     */
    public Optional<T> getValidAdapter() {
        return Optional.ofNullable(manager)
                .map(manager -> {
                    try {
                        // Unchecked cast; any exception from the manager yields an empty Optional
                        // instead of propagating.
                        return (T) manager.getValidAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                });
    }

    public T getValidAdapterOrNull() {
        return getValidAdapter().orElse(null);
    }

    protected abstract void handleSDKBidAd(AdSource source, Object material);

    /**
     * 判断广告是否要触发广告回调
     */
    @Override
    public boolean isFailedCallBack() {
        return mLoader.isFailedCallBack();
    }


    protected void loadAdapter(AdapterAPI adapter) {
        // Binding and loading are posted to the UI thread; a null binding skips load, and
        // exceptions are swallowed.
        DeviceUtil.postUI(() -> {
            try {
                AdapterAPI bindAdapter = handleAdapterConfig(adapter);
                if (bindAdapter != null) {
                    bindAdapter.load();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 向服务器请求配置
     */
    protected void loadConfig(final String key) {
        // 请求配置的开始时间
        trafficStartTime = System.nanoTime();
        // The start time is passed along with the key so the config request can use the same start
        // point.
        ConfigHelper.getInstance().requestConfig(key, new ApiSaaSListener() {
            @Override
            public void onFailed(String msg) {
                BaseLoader.this.onLoadFailed(new YdError(20400, msg));
                LogcatUtil.d("YdSDK", "requestConfig, error: " + msg);
            }

            @Override
            public void onSuccess(AdPlace place) {
                mAdPlace = place;
                // Bidding is marked and started before the regular SDK request, so both run for a
                // bidding place.
                if (place.isBidding()) {
                    manager.hasSdkBid();
                    reqSdkBidAd(place);
                }
                manager.requestSdkAd(place);
            }
        }, trafficStartTime);
    }

    /**
     * 接收管理器广告加载失败的回调
     */
    @Override
    public void onAdFailed(YdError error) {
        mLoader.onAdFailed(error);
    }


    /**
     * 接收管理器广告加载失败的回调
     */
    @Override
    public void onLoadFailed(YdError error) {
        mLoader.onLoadFailed(error);
    }

    /**
     * 获取缓存的适配器广告
     */
    @Override
    public AdapterAPI popCacheAdapter(String key, long startTime) {
        return mLoader.getContextOpt().map(context -> {
            // Looks up a cached adapter by key and start time; null means none is cached, and null
            // is returned.
            AdapterAPI adapter = mLoader.getCaches().getCacheAd(key, startTime);
            if (adapter != null) {
                adapter = handleAdapterConfig(adapter);
                adapter.clearCache();
            }
            return adapter;
        }).orElse(null);
    }

    /**
     * 请求预加载广告
     */
    @Override
    public void preload(AdPlace place, PreloadDoneCallback callback) {
        // Does nothing on null arguments; marking time as reported stops preloaded fills from
        // sending a traffic-time report.
        if (place == null || callback == null) return;
        isTrafficTimeReported = true;
        manager.preloadSdkAd(place, callback);
    }

    /**
     * 添加适配器广告缓存
     */
    @Override
    public void pushCacheAdapter(AdapterAPI adapter) {
        try {
            // Cached under the adapter's ad source place_id; any exception, such as a missing
            // source, is only printed.
            mLoader.getCaches().addCacheAd(adapter.getAdSource().place_id, adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求广告成功消耗时间上报
     */
    @Override
    public void reportFullAd(AdSource adSource) {
        if (!isTrafficTimeReported) {
            // The nanosecond difference divided by 1,000,000 gives milliseconds, so 350,000,000 ns
            // reports 350.
            final long cost = (System.nanoTime() - trafficStartTime) / 1000000;
            ReportHelper.getInstance().reportFullAd(adSource, cost);
            isTrafficTimeReported = true;
        }
    }


    /**
     * 请求SDK侧竞价广告
     */
    @Override
    public void reqSdkBidAd(final AdPlace place) {
        // The start callback schedules the manager's timeout message after place.api_timeout;
        // failures go to the manager and successes to the subclass's handleSDKBidAd.
        BiddingRequest.BiddingLoadEvent loadEvent = new BiddingRequest.BiddingLoadEvent() {
            @Override
            public void onStart() {
                // 6: SDK竞价超时消息
                manager.sendMessageDelayed(6, place.api_timeout);
            }

            @Override
            public void onFailed(YdError error) {
                manager.onSDKBidFailed(error);
            }

            @Override
            public void onSucc(AdSource adSource, Object material) {
                handleSDKBidAd(adSource, material);
            }
        };
        // Skipped when there is no context; the ad type comes from the concrete loader class, and
        // the key field must already be set by request().
        mLoader.getContextOpt().ifPresent(context -> new BiddingRequest(key, context, loadEvent)
                .reqSdkBidAd(AdType.getType(getClass()), place));
    }


    /**
     * 加载广告
     */
    @Override
    public void request(String key) {
        // The key is stored before loadConfig because a successful config can start bidding, which
        // reads this field.
        this.key = key;
        manager.setKey(key);
        loadConfig(key);
    }

    /**
     * 底价广告加载
     */
    public void selectBottomAd() {
        // Hands selection of the floor-price adapter to the manager.
        manager.selectBottomAdapter();
    }

}
