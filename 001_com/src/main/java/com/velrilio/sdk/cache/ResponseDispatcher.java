/*
 * Turns a waterfall strategy response into AdConfig objects and hands the result to a
 * StrategyLoader.ResponseListener. Each element id in the waterfall is resolved through three
 * lookups: the element, then its mediation app, then that app's channel. Options from each level
 * are merged into the config. Valid configs are split by group type into a main list and an ADN
 * list. The listener gets onStrategyReady only when the main list is non-empty; every error case,
 * and any exception, ends in onStrategyFailed. Along the way, the first app options seen for a
 * registered channel are written to shared preferences.
 */
package com.velrilio.sdk.cache;

import android.content.SharedPreferences;

import com.czhj.sdk.common.ClientMetadata;
import com.velrilio.sdk.WMNetworkConfig;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.core.AdnConfigManager;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.utils.PreferenceUtils;
import com.velrilio.sdk.models.HBResponse;
import com.velrilio.sdk.models.MediationApp;
import com.velrilio.sdk.models.MediationChannel;
import com.velrilio.sdk.models.MediationElement;
import com.velrilio.sdk.models.StrategyWaterFall;
import com.velrilio.sdk.models.WaterfallResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponseDispatcher {

    /**
     * Each exit calls the listener exactly once on the paths shown. A null response throws at
     * response.code and ends in the catch block as a strategy-request failure.
     */
    public static void deliverResponse(int type, WaterfallResponse response, WindMillAdRequest windMillAdRequest, StrategyLoader.ResponseListener listener) {

        WMLogUtil.dd(WMLogUtil.TAG, "deliverResponse:" + type + ":" + response);
        try {
            // A nonzero server code is passed through with the server's own message rather than
            // mapped to an SDK error.
            if (response.code != 0) {
                AdConfig adStrategy = null;
                // buildAdStrategy reads waterfall.strategy_waterfall, so a context config is only
                // built when both exist; otherwise the failure carries null.
                if (response.waterfall != null && response.waterfall.strategy_waterfall != null) {
                    adStrategy = buildAdStrategy(windMillAdRequest, response);
                }
                listener.onStrategyFailed(null, adStrategy, response.code, response.error_message);

                return;
            }
            if (response.waterfall == null || response.waterfall.strategy_waterfall == null) {
                listener.onStrategyFailed(null, null, WindMillError.ERROR_STRATEGY_REQUEST.getErrorCode(), "waterfallResponse strategy_waterfall is null");

                return;
            }
            // An empty element id list fails the same way as a missing one, but a context config
            // is still attached for reporting.
            if (response.waterfall.strategy_waterfall.element_ids == null || response.waterfall.strategy_waterfall.element_ids.size() <= 0) {
                listener.onStrategyFailed(null, buildAdStrategy(windMillAdRequest, response), WindMillError.ERROR_STRATEGY_REQUEST.getErrorCode(), "strategyResponse element_ids is null");
                return;
            }

            StrategyWaterFall strategyWaterFallV4 = response.waterfall.strategy_waterfall;
            // When the frequency check refuses the waterfall, the whole response is failed before
            // any element is built.
            if (StrategyChecker.isFrequencyLimited(windMillAdRequest, strategyWaterFallV4)) {
                listener.onStrategyFailed(null, buildAdStrategy(windMillAdRequest, response), WindMillError.ERROR_STRATEGY_REQUEST.getErrorCode(), "strategyResponse strategy_waterfall frequency is limit");
                return;
            }
            // strategyList collects configs of group type 0; adnStrategyList collects every other
            // group type.
            List<AdConfig> strategyList = new ArrayList<>();
            List<AdConfig> adnStrategyList = new ArrayList<>();
            for (int i = 0; i < strategyWaterFallV4.element_ids.size(); i++) {
                // Every element id gets its own AdConfig, so one that matches nothing still yields
                // a config. That config only lacks the element, app and channel fields, and
                // isValid decides whether it is kept.
                AdConfig adStrategy = buildAdStrategy(windMillAdRequest, response);

                // dataMap feeds the app options and optionsMap feeds the element options. Both are
                // rebuilt for each id so values from one element never leak into the next.
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("useMediation", response.waterfall.useMediation);
                dataMap.put("forbidPluginUpdate", response.waterfall.forbidPluginUpdate);
                Map<String, Object> optionsMap = new HashMap<>();
                optionsMap.put("privacy_url", response.waterfall.privacy_url);
                if (response.waterfall.template_setting != null) {
                    optionsMap.put("close_style", response.waterfall.template_setting.close_style);
                    optionsMap.put("close_position", response.waterfall.template_setting.close_position);
                    optionsMap.put("mistake_click_rate", response.waterfall.template_setting.mistake_click_rate);
                }
                int element_id = strategyWaterFallV4.element_ids.get(i);

                // The whole element list is scanned, so if two elements share an id, the later
                // one's fields overwrite the earlier one's on the same config.
                if (response.waterfall.elements != null && response.waterfall.elements.size() > 0) {
                    for (int elementIndex = 0; elementIndex < response.waterfall.elements.size(); elementIndex++) {
                        MediationElement element = response.waterfall.elements.get(elementIndex);
                        if (element_id == element.element_id) {
                            adStrategy.setElementId(element_id);
                            int app_id = element.mediation_app_id;
                            Map<String, String> element_options = element.options;
                            if (element_options != null) {
                                // Element options are merged over the waterfall-level entries, so
                                // an element key such as "close_style" replaces the template
                                // value.
                                optionsMap.putAll(element_options);
                                adStrategy.setPlacementId(element_options.get("placementId"));
                                adStrategy.addOptions(optionsMap);
                            }
                            adStrategy.setFrequencyDay(element.frequency_day);
                            adStrategy.setFrequencyHour(element.frequency_hour);
                            adStrategy.setFrequencySecs(element.frequency_secs);
                            adStrategy.setECpm(String.valueOf(element.ecpm));
                            if (element.hb_response != null) {
                                HBResponse hbResponse = element.hb_response;
                                adStrategy.setHbResponse(new AdConfig.BidResponse(hbResponse.win_url, hbResponse.lose_url, hbResponse.bid_id, hbResponse.response_str, hbResponse.response_bytes));
                            }
                            adStrategy.setPrice(String.valueOf(element.price));
                            adStrategy.setHb(element.hb);
                            adStrategy.setBidType(element.bid_type);
                            adStrategy.setTag(element.tag);
                            // The per-channel timeout is stored together with the waterfall
                            // time_type, which AdConfig uses to interpret it.
                            adStrategy.setChannelTimeout(element.single_channel_timeout, response.waterfall.time_type);
                            // Waterfall fill_type 1 forces the weight switch on for every element;
                            // any other value keeps the element's own setting.
                            if (strategyWaterFallV4.fill_type == 1) {
                                adStrategy.setWeightSwitch(true);
                            } else {
                                adStrategy.setWeightSwitch(element.weight_switch);
                            }

                            adStrategy.setRenderType(element.render_type);
                            adStrategy.setBidFloor(element.bid_floor);
                            adStrategy.setSubAdType(element.sub_ad_type);
                            adStrategy.setRewardType(element.reward_type);

                            if (response.waterfall.apps != null && response.waterfall.apps.size() > 0) {
                                for (int appIndex = 0; appIndex < response.waterfall.apps.size(); appIndex++) {
                                    MediationApp app = response.waterfall.apps.get(appIndex);

                                    if (app_id == app.app_id) {
                                        int channel_id = app.mediation_channel_id;
                                        if (app.options != null) {
                                            // App options are merged over useMediation and
                                            // forbidPluginUpdate, so an app entry with either key
                                            // overrides the waterfall value.
                                            dataMap.putAll(app.options);
                                            adStrategy.setAppId(app.options.get("appId"));
                                            adStrategy.setAppKey(app.options.get("apiKey"));
                                            adStrategy.addAppOptions(dataMap);
                                        }

                                        if (response.waterfall.channels != null && response.waterfall.channels.size() > 0) {
                                            for (int channelIndex = 0; channelIndex < response.waterfall.channels.size(); channelIndex++) {
                                                MediationChannel channel = response.waterfall.channels.get(channelIndex);
                                                if (channel_id == channel.channel_id) {
                                                    // 每个渠道只缓存一次初始化参数
                                                    if (AdnConfigManager.channelInitMap.get(channel.channel_id) == null && app.options != null) {
                                                        AdnConfigManager.channelInitMap.put(channel.channel_id, true);
                                                        cacheChannelInit(channel.channel_id, app.options);
                                                    }

                                                    adStrategy.setName(channel.name);
                                                    adStrategy.setExpiredTime(channel.ad_expire_time);
                                                    adStrategy.setExtraCloseCallBack(channel.enable_extra_close_callback);
                                                    adStrategy.setChannelId(channel.channel_id);
                                                    adStrategy.setCustom(channel.is_custom);
                                                    adStrategy.setAdInitClass(channel.ad_init_class);
                                                    adStrategy.setAdClass(channel.ad_class);
                                                    adStrategy.setFillType(channel.fill_type);
                                                    adStrategy.setCurrency(channel.cur);
                                                    adStrategy.setRatio(channel.ratio);
                                                    // Set only when the full element, app and channel
                                                    // chain matched, so a config can carry element
                                                    // fields without a channel.
                                                    adStrategy.setChannelMatched(true);
                                                }
                                            }
                                        } else {
                                            WMLogUtil.e("deliverResponse: strategyResponseV4.channel is null");

                                        }

                                    }
                                }
                            } else {
                                WMLogUtil.e("deliverResponse: strategyResponseV4.apps is null");
                            }

                        }
                    }
                } else {
                    WMLogUtil.e("deliverResponse: strategyResponseV4.elements is null");

                }

                // Invalid configs are logged and dropped, while valid ones keep the order of
                // element_ids within their list.
                if (adStrategy.isValid()) {
                    if (adStrategy.getGroupType() == 0) {
                        strategyList.add(adStrategy);
                    } else {
                        adnStrategyList.add(adStrategy);
                    }
                } else {
                    WMLogUtil.e("This adStrategy is not pass: " + adStrategy.toString());
                }
            }

            // Built even when no main strategy survives, but only handed to the listener on the
            // ready path.
            WaterfallStrategy waterfallStrategy = new WaterfallStrategy(response.waterfall.strategy_waterfall.concurrent_count, response.waterfall.strategy_id, response.waterfall.strategy_waterfall.ab_flag, response.waterfall.strategy_waterfall.traffic_weight, response.waterfall.enable_ab_test, response.waterfall.strategy_waterfall.load_timeout, response.waterfall.strategy_waterfall.type, response.waterfall.time_type, response.waterfall.strategy_waterfall.refresh_interval, response.waterfall.strategy_waterfall.playing_auto_load, response.waterfall.strategy_waterfall.bid_bottom_line_switch, response.waterfall.strategy_waterfall.bidding_timeout, response.waterfall.track_url, response.dc_options, response.waterfall.strategy_waterfall.enable_concurrency, response.waterfall.strategy_waterfall.max_concurrent_count, response.waterfall.strategy_waterfall.notify_bid_result_switch, response.waterfall.strategy_realtime_refresh, response.waterfall.client_bidding_switch, response.waterfall.currency_setting);

            // When only ADN-group configs are valid, they go out through onStrategyFailed instead
            // of as a ready strategy.
            if (strategyList.size() > 0) {
                waterfallStrategy.setAdnStrategies(adnStrategyList);

                listener.onStrategyReady(type, strategyList, waterfallStrategy, response.waterfall);
            } else {
                listener.onStrategyFailed(adnStrategyList, buildAdStrategy(windMillAdRequest, response), WindMillError.ERROR_STRATEGY_REQUEST.getErrorCode(), "strategyResponse list is null");
            }

        } catch (Throwable throwable) {
            WMLogUtil.e("parse strategy exception " + throwable.getMessage());
            // Any Throwable while parsing, including a null nested field, becomes a
            // strategy-request failure carrying the exception message and no configs.
            if (listener != null) {
                listener.onStrategyFailed(null, null, WindMillError.ERROR_STRATEGY_REQUEST.getErrorCode(), throwable.getMessage());
            }

        }
    }

    /**
     * Builds a config holding only request and waterfall-level fields. Callers must make sure
     * waterfall and strategy_waterfall are non-null, since both are dereferenced here.
     */
    private static AdConfig buildAdStrategy(WindMillAdRequest request, WaterfallResponse response) {
        return new AdConfig(request.getAdType(), request.getPlacementId(), response.dc_options, response.waterfall.strategy_id, response.waterfall.rule_id, response.waterfall.enable_ab_test, response.waterfall.rv_callback_url, response.waterfall.strategy_waterfall.ab_flag, response.waterfall.strategy_waterfall.experiment_id, response.waterfall.strategy_waterfall.sub_experiment_id, response.waterfall.strategy_waterfall.traffic_weight);

    }

    /**
     * Stores app options only for channel ids that appear in AdnConfigManager's ADN init list; a
     * channel that is not there is marked but never stored. Errors are printed and swallowed.
     */
    private static void cacheChannelInit(int channelId, Map<String, String> option) {
        try {
            List<WMNetworkConfig.WMAdnInit> list = AdnConfigManager.getInstance().getAdnInitList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    WMNetworkConfig.WMAdnInit wmAdnInit = list.get(i);
                    if (wmAdnInit != null && wmAdnInit.getAdnId() == channelId) {
                        WMLogUtil.d("strategy cacheInit:" + channelId + ":" + option.toString());
                        SharedPreferences.Editor editor =
                                PreferenceUtils.getSharedPreferences(ClientMetadata.getInstance().getContext()).edit();
                        // The value is the map's toString form under the channel id as key, and
                        // commit writes it synchronously on the calling thread.
                        editor.putString(String.valueOf(channelId), option.toString());
                        editor.commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
