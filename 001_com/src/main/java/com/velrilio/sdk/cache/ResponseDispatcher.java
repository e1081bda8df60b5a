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

    public static void deliverResponse(int type, WaterfallResponse response, WindMillAdRequest windMillAdRequest, StrategyLoader.ResponseListener listener) {

        WMLogUtil.dd(WMLogUtil.TAG, "deliverResponse:" + type + ":" + response);
        try {
            if (response.code != 0) {
                AdConfig adStrategy = null;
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
            if (response.waterfall.strategy_waterfall.element_ids == null || response.waterfall.strategy_waterfall.element_ids.size() <= 0) {
                listener.onStrategyFailed(null, buildAdStrategy(windMillAdRequest, response), WindMillError.ERROR_STRATEGY_REQUEST.getErrorCode(), "strategyResponse element_ids is null");
                return;
            }

            StrategyWaterFall strategyWaterFallV4 = response.waterfall.strategy_waterfall;
            if (StrategyChecker.isFrequencyLimited(windMillAdRequest, strategyWaterFallV4)) {
                listener.onStrategyFailed(null, buildAdStrategy(windMillAdRequest, response), WindMillError.ERROR_STRATEGY_REQUEST.getErrorCode(), "strategyResponse strategy_waterfall frequency is limit");
                return;
            }
            List<AdConfig> strategyList = new ArrayList<>();
            List<AdConfig> adnStrategyList = new ArrayList<>();
            for (int i = 0; i < strategyWaterFallV4.element_ids.size(); i++) {
                AdConfig adStrategy = buildAdStrategy(windMillAdRequest, response);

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

                if (response.waterfall.elements != null && response.waterfall.elements.size() > 0) {
                    for (int i2 = 0; i2 < response.waterfall.elements.size(); i2++) {
                        MediationElement elements = response.waterfall.elements.get(i2);
                        if (element_id == elements.element_id) {
                            adStrategy.setElementId(element_id);
                            int app_id = elements.mediation_app_id;
                            Map<String, String> element_options = elements.options;
                            if (element_options != null) {
                                optionsMap.putAll(element_options);
                                adStrategy.setPlacementId(element_options.get("placementId"));
                                adStrategy.addOptions(optionsMap);
                            }
                            adStrategy.setFrequencyDay(elements.frequency_day);
                            adStrategy.setFrequencyHour(elements.frequency_hour);
                            adStrategy.setFrequencySecs(elements.frequency_secs);
                            adStrategy.setECpm(String.valueOf(elements.ecpm));
                            if (elements.hb_response != null) {
                                HBResponse hbResponse = elements.hb_response;
                                adStrategy.setHbResponse(new AdConfig.BidResponse(hbResponse.win_url, hbResponse.lose_url, hbResponse.bid_id, hbResponse.response_str, hbResponse.response_bytes));
                            }
                            adStrategy.setPrice(String.valueOf(elements.price));
                            adStrategy.setHb(elements.hb);
                            adStrategy.setBidType(elements.bid_type);
                            adStrategy.setTag(elements.tag);
                            adStrategy.setChannelTimeout(elements.single_channel_timeout, response.waterfall.time_type);
                            if (strategyWaterFallV4.fill_type == 1) {
                                adStrategy.setWeightSwitch(true);
                            } else {
                                adStrategy.setWeightSwitch(elements.weight_switch);
                            }

                            adStrategy.setRenderType(elements.render_type);
                            adStrategy.setBidFloor(elements.bid_floor);
                            adStrategy.setSubAdType(elements.sub_ad_type);
                            adStrategy.setRewardType(elements.reward_type);

                            if (response.waterfall.apps != null && response.waterfall.apps.size() > 0) {
                                for (int i3 = 0; i3 < response.waterfall.apps.size(); i3++) {
                                    MediationApp apps = response.waterfall.apps.get(i3);

                                    if (app_id == apps.app_id) {
                                        int channel_id = apps.mediation_channel_id;
                                        if (apps.options != null) {
                                            dataMap.putAll(apps.options);
                                            adStrategy.setAppId(apps.options.get("appId"));
                                            adStrategy.setAppKey(apps.options.get("apiKey"));
                                            adStrategy.addAppOptions(dataMap);
                                        }

                                        if (response.waterfall.channels != null && response.waterfall.channels.size() > 0) {
                                            for (int i4 = 0; i4 < response.waterfall.channels.size(); i4++) {
                                                MediationChannel channels = response.waterfall.channels.get(i4);
                                                if (channel_id == channels.channel_id) {
                                                    // 每个渠道只缓存一次初始化参数
                                                    if (AdnConfigManager.channelInitMap.get(channels.channel_id) == null && apps.options != null) {
                                                        AdnConfigManager.channelInitMap.put(channels.channel_id, true);
                                                        cacheChannelInit(channels.channel_id, apps.options);
                                                    }

                                                    adStrategy.setName(channels.name);
                                                    adStrategy.setExpiredTime(channels.ad_expire_time);
                                                    adStrategy.setExtraCloseCallBack(channels.enable_extra_close_callback);
                                                    adStrategy.setChannelId(channels.channel_id);
                                                    adStrategy.setCustom(channels.is_custom);
                                                    adStrategy.setAdInitClass(channels.ad_init_class);
                                                    adStrategy.setAdClass(channels.ad_class);
                                                    adStrategy.setFillType(channels.fill_type);
                                                    adStrategy.setCurrency(channels.cur);
                                                    adStrategy.setRatio(channels.ratio);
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

            WaterfallStrategy waterfallStrategy = new WaterfallStrategy(response.waterfall.strategy_waterfall.concurrent_count, response.waterfall.strategy_id, response.waterfall.strategy_waterfall.ab_flag, response.waterfall.strategy_waterfall.traffic_weight, response.waterfall.enable_ab_test, response.waterfall.strategy_waterfall.load_timeout, response.waterfall.strategy_waterfall.type, response.waterfall.time_type, response.waterfall.strategy_waterfall.refresh_interval, response.waterfall.strategy_waterfall.playing_auto_load, response.waterfall.strategy_waterfall.bid_bottom_line_switch, response.waterfall.strategy_waterfall.bidding_timeout, response.waterfall.track_url, response.dc_options, response.waterfall.strategy_waterfall.enable_concurrency, response.waterfall.strategy_waterfall.max_concurrent_count, response.waterfall.strategy_waterfall.notify_bid_result_switch, response.waterfall.strategy_realtime_refresh, response.waterfall.client_bidding_switch, response.waterfall.currency_setting);

            if (strategyList.size() > 0) {
                waterfallStrategy.setAdnStrategies(adnStrategyList);

                listener.onStrategyReady(type, strategyList, waterfallStrategy, response.waterfall);
            } else {
                listener.onStrategyFailed(adnStrategyList, buildAdStrategy(windMillAdRequest, response), WindMillError.ERROR_STRATEGY_REQUEST.getErrorCode(), "strategyResponse list is null");
            }

        } catch (Throwable throwable) {
            WMLogUtil.e("parse strategy exception " + throwable.getMessage());
            if (listener != null) {
                listener.onStrategyFailed(null, null, WindMillError.ERROR_STRATEGY_REQUEST.getErrorCode(), throwable.getMessage());
            }

        }
    }

    private static AdConfig buildAdStrategy(WindMillAdRequest request, WaterfallResponse response) {
        return new AdConfig(request.getAdType(), request.getPlacementId(), response.dc_options, response.waterfall.strategy_id, response.waterfall.rule_id, response.waterfall.enable_ab_test, response.waterfall.rv_callback_url, response.waterfall.strategy_waterfall.ab_flag, response.waterfall.strategy_waterfall.experiment_id, response.waterfall.strategy_waterfall.sub_experiment_id, response.waterfall.strategy_waterfall.traffic_weight);

    }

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
