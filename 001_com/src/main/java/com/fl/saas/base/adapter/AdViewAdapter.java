/*
 * Receives one ad source's load success or failure and passes the result to the AdViewManager that
 * owns the request. The ad source's kind picks the route: SDK bid, API bid, bottom ad, C2S bid,
 * quick-mode waterfall, or normal waterfall. Both setters must run before either callback, because
 * the callbacks read adSource without a null check. These routes share state kept on the manager,
 * such as return flags, success and failure counters, the quick-mode layer map and
 * isWaterfallDone. Normal waterfall results go through processAdResults, which counts them on the
 * layer's WaterfallHierarchyController and decides when to move to the next layer or pick an ad to
 * show.
 */
package com.fl.saas.base.adapter;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.manager.WaterfallHierarchyController;
import com.fl.saas.base.manager.loader.AdViewManager;
import com.fl.saas.base.rest.ReportHelper;
import com.fl.saas.base.widget.ErrorInfo;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;

public class AdViewAdapter {
    private AdSource adSource;
    private AdViewManager adViewManager;

    public void biddingRestAdSource(AdSource adSource) {
        this.adSource = adSource;
    }

    /**
     * Passes the call to the manager, and returns false when no manager has been set.
     */
    public boolean changeReRequestCount() {
        if (adViewManager != null) {
            return adViewManager.changeReRequestCount();
        }
        return false;
    }

    public void onFailed(AdapterAPI adapterAPI, ErrorInfo error) {
        // The failure is ignored when no manager is set or when the manager reports it already
        // holds this error, so a repeated error is handled only once.
        if (adViewManager != null && !adViewManager.isHasAdErrInfo(error)) {
            LogcatUtil.d("YdSDK-Adapter", adSource + "广告加载失败:" + error.code + "___" + error.msg);
            if (adSource.isApiBidAd) {
                LogcatUtil.d("YdSDK-Adapter", "isApiBidAd");
            }
            if (adSource.isSDKBidAd) {
                LogcatUtil.d("YdSDK-Adapter", "isS2SBidAd");
            }
            if (adSource.isC2SBidAd) {
                LogcatUtil.d("YdSDK-Adapter", "isC2SBidAd");
            }
            //ad failed message
            if (adViewManager.adViewAdapter != null && hashCode() == adViewManager.adViewAdapter.hashCode()) {
                YdError ydError = new YdError(error.code, error.errorType, error.msg);
                adViewManager.onAdFailed(ydError);
            } else {
                adViewManager.setErrInfo(error);
                if (adSource.isSDKBidAd) {
                    LogcatUtil.d("YdSDK-Adapter", "sdk bid失败");
                    if (adViewManager != null && adViewManager.adSaasPlace != null) {
                        // Only the first SDK-bid result acts, because the flag stops later
                        // callbacks from cancelling message 6 or calling selectAdShow again.
                        if (!adViewManager.sdkBidRetrun) {
                            adViewManager.removeMessages(6);
                            adViewManager.sdkBidRetrun = true;
                            adViewManager.selectAdShow();
                        }
                    }
                } else if (adSource.isApiBidAd) {
                    LogcatUtil.d("YdSDK-Adapter", "api bid失败");
                    if (adViewManager != null && adViewManager.adSaasPlace != null) {
                        // The API-bid flag works the same way, so only the first API-bid result
                        // triggers selectAdShow.
                        if (!adViewManager.apiBidRetrun) {
                            adViewManager.apiBidRetrun = true;
                            adViewManager.selectAdShow();
                        }
                    }
                } else if (adSource.isBottomAd) {
                    // Each bottom-ad failure is counted before the manager re-checks the bottom
                    // results.
                    adViewManager.bottomFailNum++;
                    adViewManager.retrunBottomResult();
                } else if (adSource.isC2SBidAd) {
                    LogcatUtil.d("YdSDK-Adapter", "c2s bid失败");
                    adViewManager.c2sBidFailNum++;
                    adViewManager.setS2SFailAds(adSource, adapterAPI);
                    LogcatUtil.d("YdSDK-Adapter", "c2s成功数量:" + adViewManager.c2sBidFinishNum + "///c2s失败数量:" + adViewManager.c2sBidFailNum);
                    // The exact equality fires once, when the last C2S response arrives. For
                    // example, with c2sSumNum 3, two successes and then one failure give 2 + 1 =
                    // 3, which marks C2S as done and selects an ad.
                    if (adViewManager.c2sBidFailNum + adViewManager.c2sBidFinishNum == adSource.c2sSumNum) {
                        LogcatUtil.d("YdSDK-Adapter", "本次请失败，C2S请求全部完成");
                        adViewManager.isC2SAdDone = true;
                        adViewManager.selectAdShow();
                    }
                } else {
                    if (adViewManager.adSaasPlace != null && adViewManager.adSaasPlace.isOpenQuickModel) {
                        // In quick mode, the first result for a layer records that layer in the
                        // map and requests the next ad. Later failures from the same layer find
                        // the entry and do nothing.
                        if (adViewManager.quickModleResultKey != null && adViewManager.quickModleResultKey.get(adSource.adHierarchy) == null) {
                            adViewManager.quickModleResultKey.put(adSource.adHierarchy, adSource.adHierarchy);
                            adViewManager.nextRequestSdkAd();
                        }
                    } else {
                        processAdResults(adapterAPI, false);
                    }
                }
            }
        }
    }

    /**
     * Unlike onFailed, this callback has no duplicate check, and it does nothing beyond logging
     * when no manager is set.
     */
    public void onSuccess(AdapterAPI adapterAPI) {
        LogcatUtil.d("YdSDK-Adapter", "广告加载成功:" + adSource);
        if (adSource.isApiBidAd) {
            LogcatUtil.d("YdSDK-Adapter", "isApiBidAd");
        }
        if (adSource.isSDKBidAd) {
            LogcatUtil.d("YdSDK-Adapter", "isS2SBidAd:");
        }
        if (adSource.isC2SBidAd) {
            LogcatUtil.d("YdSDK-Adapter", "isC2SBidAd:");
        }
        if (adViewManager != null) {
            if (adSource.isSDKBidAd) {
                if (!adViewManager.sdkBidRetrun) {
                    adViewManager.removeMessages(6);
                    adViewManager.sdkBidRetrun = true;
                    adViewManager.setSuccessAds(adSource, adapterAPI);
                    adViewManager.selectAdShow();
                }
            } else if (adSource.isApiBidAd) {
                if (!adViewManager.apiBidRetrun) {
                    adViewManager.apiBidRetrun = true;
                    adViewManager.setSuccessAds(adSource, adapterAPI);
                    adViewManager.selectAdShow();
                }
            } else if (adSource.isBottomAd) {
                adViewManager.bottomFinishNum++;
                adViewManager.setBottomSuccessAds(adSource, adapterAPI);
                adViewManager.retrunBottomResult();
            } else if (adSource.isC2SBidAd) {
                LogcatUtil.d("YdSDK-Adapter", "c2s bid return");
                ReportHelper.getInstance().reportC2SBiddingAd(adSource);
                adViewManager.c2sBidFinishNum++;
                adViewManager.setS2SSuccessAds(adSource, adapterAPI);
                LogcatUtil.d("YdSDK-Adapter", "c2s成功数量:" + adViewManager.c2sBidFinishNum);
                LogcatUtil.d("YdSDK-Adapter", "c2s失败数量:" + adViewManager.c2sBidFailNum);
                LogcatUtil.d("YdSDK-Adapter", "adSource.c2sSumNum:" + adSource.c2sSumNum);
                if (adViewManager.c2sBidFailNum + adViewManager.c2sBidFinishNum == adSource.c2sSumNum) {
                    LogcatUtil.d("YdSDK-Adapter", "本次请成功，C2S请求全部完成");
                    adViewManager.isC2SAdDone = true;
                    adViewManager.selectAdShow();
                }
            } else {
                if (adViewManager.adSaasPlace != null && adViewManager.adSaasPlace.isOpenQuickModel) {
                    // A quick-mode success also records its layer, so later failures in that layer
                    // do not start a new request, and it ends the waterfall at once.
                    adViewManager.quickModleResultKey.put(adSource.adHierarchy, adSource.adHierarchy);
                    adViewManager.setSuccessAds(adSource, adapterAPI);
                    adViewManager.isWaterfallDone = true;
                    adViewManager.selectAdShow();
                } else {
                    processAdResults(adapterAPI, true);
                }
            }

        }
    }

    /**
     * This method is synchronized on this adapter. It finds the controller for the source's layer,
     * and if no controller exists it drops the result with only a log line.
     */
    private synchronized void processAdResults(AdapterAPI adapterAPI, boolean isSuccess) {
        WaterfallHierarchyController controller = adViewManager.adStatus.get(adSource.adHierarchy);
        if (controller == null) {
            LogcatUtil.d("YdSDK-Adapter", "未获取到对应的层级控制器");
            return;
        }

        if (isSuccess) {
            controller.finishNum++;
            controller.setSuccessAd(adSource, adapterAPI);
            adViewManager.successAds.put(adSource, adapterAPI);
            LogcatUtil.d("YdSDK-Adapter", "Waterfall第" + adSource.adHierarchy + "层成功数量:" + controller.finishNum);
            LogcatUtil.d("YdSDK-Adapter", "Waterfall第" + adSource.adHierarchy + "层,请求成功,失败数量:" + controller.failNum);
            // A source marked isTop is shown at once, without waiting for the rest of its layer.
            if (adSource.isTop) {
                adViewManager.setSuccessAds(adSource, adapterAPI);
                adViewManager.isWaterfallDone = true;
                adViewManager.selectAdShow();
            } else {
                // Nothing more happens until the controller reports that every request in the
                // layer has returned.
                if (!controller.isDone()) {
                    return;
                }
                int hierarchy = controller.hierarchy;
                // For a layer other than 0, the reqNext flag makes sure each controller asks for
                // the next layer at most once, and never after the waterfall has finished.
                if (hierarchy != 0) {
                    adViewManager.cyclicQueryController(hierarchy);
                    if (!controller.isReqNext() && !adViewManager.isWaterfallDone) {
                        controller.setReqNext(true);
                        adViewManager.nextRequestSdkAd();
                    }
                } else {
                    LogcatUtil.d("YdSDK-Adapter", "请求成功，top层请求全部完成，有填充，选择单价高的展示");
                    // When layer 0 is complete, its successful ads are merged into the manager's
                    // map before the best one is picked.
                    adViewManager.successAds.putAll(controller.successAds);
                    adViewManager.isWaterfallDone = true;
                    adViewManager.selectAdShow();
                }
            }
        } else {
            controller.failNum++;
            LogcatUtil.d("YdSDK-Adapter", "Waterfall第" + adSource.adHierarchy + "层失败回调,失败数量:" + controller.failNum);
            LogcatUtil.d("YdSDK-Adapter", "Waterfall第" + adSource.adHierarchy + "层失败回调,成功数量:" + controller.finishNum);
            LogcatUtil.d("YdSDK-Adapter", "Waterfall第" + adSource.adHierarchy + "层需要请求个数:" + controller.adNum);
            if (!controller.isDone()) {
                return;
            }
            int hierarchy = controller.hierarchy;
            // A failure that completes a layer moves on to the next layer unless it is layer 0
            // with at least one success. For example, layer 0 with finishNum 1 and failNum 2
            // selects an ad to show, while layer 0 with finishNum 0 moves on.
            if (hierarchy != 0 || controller.finishNum <= 0) {
                adViewManager.cyclicQueryController(hierarchy);
                if (!controller.isReqNext() && !adViewManager.isWaterfallDone) {
                    controller.setReqNext(true);
                    adViewManager.nextRequestSdkAd();
                }
            } else {
                LogcatUtil.d("YdSDK-Adapter", "请求成功，top层请求全部完成，有填充，选择单价高的展示");
                adViewManager.successAds.putAll(controller.successAds);
                adViewManager.isWaterfallDone = true;
                adViewManager.selectAdShow();
            }
        }
    }

    /**
     * This must be set before any callback, because every routing decision reads and updates this
     * manager.
     */
    public void setAdViewManager(AdViewManager adViewManager) {
        this.adViewManager = adViewManager;
    }
}
