// Stand-in for YdSDK's AdViewManager (not served): the bookkeeping of one ad request. It splits the place's sources
// into API-bid, C2S, waterfall layers (in hierarchy order) and bottom ads, has the loader make and load their
// adapters, keeps what the adapters report through AdViewAdapter, and once every part is back (the SDK bid, which
// the loader runs, included) selects the best-priced fill, falls back to the bottom ads, or reports the failure.
package com.fl.saas.base.manager.loader;

import android.os.Handler;
import android.os.Looper;

import com.fl.saas.base.adapter.AdViewAdapter;
import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.interfaces.PreloadDoneCallback;
import com.fl.saas.base.manager.WaterfallHierarchyController;
import com.fl.saas.base.widget.ErrorInfo;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AdViewManager {
    private static final int MSG_SDK_BID_TIMEOUT = 6;
    private final BaseLoader<?> loader;
    private final List<ErrorInfo> errInfos = new ArrayList<>();
    private final List<AdSource> bottomSources = new ArrayList<>();
    private final Map<AdSource, AdapterAPI> bottomSuccessAds = new HashMap<>();
    private PreloadDoneCallback preloadCallback;
    private AdapterAPI validAdapter;
    private String key;
    private boolean done, bottomRequested;
    private int nextLayer, reRequestCount;

    public AdPlace adSaasPlace;
    public AdViewAdapter adViewAdapter;
    public boolean sdkBidRetrun = true, apiBidRetrun = true, isC2SAdDone = true, isWaterfallDone = true;
    public int bottomFailNum, bottomFinishNum, c2sBidFailNum, c2sBidFinishNum;
    public final Map<Integer, Integer> quickModleResultKey = new HashMap<>();
    public final Map<Integer, WaterfallHierarchyController> adStatus = new TreeMap<>();
    public final Map<AdSource, AdapterAPI> successAds = new HashMap<>();
    /** message 6: the SDK bid timed out */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        sdkBidRetrun = true;
        selectAdShow();
        return true;
    });

    public AdViewManager(BaseLoader<?> loader) {
        this.loader = loader;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** an SDK bid runs for the next request */
    public void hasSdkBid() {
        sdkBidRetrun = false;
    }

    public void requestSdkAd(AdPlace place) {
        start(place, null);
    }

    public void preloadSdkAd(AdPlace place, PreloadDoneCallback callback) {
        sdkBidRetrun = true;
        start(place, callback);
    }

    private void start(AdPlace place, PreloadDoneCallback callback) {
        LogcatUtil.d("YdSDK-Manager", "request " + key + " place " + place.place_id);
        adSaasPlace = place;
        preloadCallback = callback;
        done = bottomRequested = false;
        validAdapter = null;
        adViewAdapter = null;
        successAds.clear();
        bottomSuccessAds.clear();
        errInfos.clear();
        quickModleResultKey.clear();
        adStatus.clear();
        bottomSources.clear();
        bottomFailNum = bottomFinishNum = c2sBidFailNum = c2sBidFinishNum = nextLayer = 0;
        reRequestCount = place.re_request_count;
        apiBidRetrun = isC2SAdDone = isWaterfallDone = true;
        AdapterAPI cached = callback == null ? loader.popCacheAdapter(place.place_id, System.currentTimeMillis()) : null;
        if (cached != null) {
            successAds.put(cached.getAdSource(), cached);
            selectAdShow();
            return;
        }
        String reqId = UUID.randomUUID().toString();
        List<AdSource> bids = new ArrayList<>();
        int c2sNum = 0;
        for (AdSource source : place.adSources) {
            source.place_id = place.place_id;
            source.req_id = reqId;
            if (source.isSDKBidAd) continue;
            if (source.isBottomAd) {
                bottomSources.add(source);
            } else if (source.isApiBidAd || source.isC2SBidAd) {
                bids.add(source);
                if (source.isApiBidAd) apiBidRetrun = false;
                else c2sNum++;
            } else {
                WaterfallHierarchyController controller = adStatus.get(source.adHierarchy);
                if (controller == null) adStatus.put(source.adHierarchy, controller = new WaterfallHierarchyController(source.adHierarchy));
                controller.sources.add(source);
                controller.adNum++;
            }
        }
        isC2SAdDone = c2sNum == 0;
        isWaterfallDone = adStatus.isEmpty();
        for (AdSource source : bids) {
            source.c2sSumNum = c2sNum;
            loader.generateAdapter(source);
        }
        nextRequestSdkAd();
    }

    /** requests the next waterfall layer; with none left the waterfall is done */
    public void nextRequestSdkAd() {
        if (done) return;
        List<WaterfallHierarchyController> layers = new ArrayList<>(adStatus.values());
        if (nextLayer >= layers.size()) {
            isWaterfallDone = true;
            selectAdShow();
            return;
        }
        for (AdSource source : layers.get(nextLayer++).sources) loader.generateAdapter(source);
    }

    /** the waterfall is done at the first layer, up to this one, that is done and filled */
    public void cyclicQueryController(int hierarchy) {
        for (WaterfallHierarchyController controller : adStatus.values()) {
            if (controller.hierarchy > hierarchy || !controller.isDone()) return;
            if (controller.finishNum > 0) {
                isWaterfallDone = true;
                selectAdShow();
                return;
            }
        }
    }

    public void selectAdShow() {
        if (done || adSaasPlace == null || !sdkBidRetrun || !apiBidRetrun || !isC2SAdDone || !isWaterfallDone) return;
        AdapterAPI best = best(successAds);
        if (best != null) select(best);
        else if (!bottomSources.isEmpty() && !bottomRequested) selectBottomAdapter();
        else fail();
    }

    public void selectBottomAdapter() {
        bottomRequested = true;
        for (AdSource source : bottomSources) loader.generateAdapter(source);
    }

    public void retrunBottomResult() {
        if (done || bottomFinishNum + bottomFailNum < bottomSources.size()) return;
        AdapterAPI best = best(bottomSuccessAds);
        if (best != null) select(best);
        else fail();
    }

    private static AdapterAPI best(Map<AdSource, AdapterAPI> ads) {
        AdSource best = null;
        for (AdSource source : ads.keySet()) if (best == null || source.getPrice() > best.getPrice()) best = source;
        return best == null ? null : ads.get(best);
    }

    private void select(AdapterAPI adapter) {
        done = true;
        handler.removeMessages(MSG_SDK_BID_TIMEOUT);
        LogcatUtil.d("YdSDK-Manager", "selected " + adapter.getAdSource());
        loader.reportFullAd(adapter.getAdSource());
        if (preloadCallback != null) {
            loader.pushCacheAdapter(adapter);
            preloadCallback.onDone();
            return;
        }
        validAdapter = adapter;
        adViewAdapter = adapter instanceof AdViewAdapter ? (AdViewAdapter) adapter : null;
        adapter.onSelected();
    }

    private void fail() {
        done = true;
        handler.removeMessages(MSG_SDK_BID_TIMEOUT);
        if (preloadCallback != null) {
            preloadCallback.onDone();
            return;
        }
        ErrorInfo last = errInfos.isEmpty() ? null : errInfos.get(errInfos.size() - 1);
        YdError error = last == null ? new YdError(20401, "no ad filled") : new YdError(last.code, last.errorType, last.msg);
        if (loader.isFailedCallBack()) loader.onLoadFailed(error);
    }

    public AdapterAPI getValidAdapter() {
        return validAdapter;
    }

    public boolean changeReRequestCount() {
        return reRequestCount-- > 0;
    }

    public boolean isHasAdErrInfo(ErrorInfo error) {
        return errInfos.contains(error);
    }

    public void setErrInfo(ErrorInfo error) {
        errInfos.add(error);
    }

    public void onAdFailed(YdError error) {
        loader.onAdFailed(error);
    }

    public void onSDKBidFailed(YdError error) {
        handler.removeMessages(MSG_SDK_BID_TIMEOUT);
        errInfos.add(new ErrorInfo(error.getCode(), error.getErrorType(), error.getMsg()));
        sdkBidRetrun = true;
        selectAdShow();
    }

    public void setSuccessAds(AdSource source, AdapterAPI adapter) {
        successAds.put(source, adapter);
    }

    public void setS2SSuccessAds(AdSource source, AdapterAPI adapter) {
        successAds.put(source, adapter);
    }

    public void setS2SFailAds(AdSource source, AdapterAPI adapter) {
        LogcatUtil.d("YdSDK-Manager", "c2s lost " + source);
    }

    public void setBottomSuccessAds(AdSource source, AdapterAPI adapter) {
        bottomSuccessAds.put(source, adapter);
    }

    public void sendMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public void biddingResultUpload(boolean isSecond, int firstPrice, int bidFloor) {
        LogcatUtil.d("YdSDK-Manager", "bidding result second=" + isSecond + " first=" + firstPrice + " floor=" + bidFloor);
    }

    public void destroy() {
        done = true;
        handler.removeCallbacksAndMessages(null);
        validAdapter = null;
        adViewAdapter = null;
        successAds.clear();
    }
}
