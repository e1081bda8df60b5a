/*
 * Holds one ad network element's configuration for a placement, together with the mutable load,
 * preload, show and bidding state that callers set while working with it. Strategy, rule and
 * experiment identity are fixed by the constructor, and every other field changes only through its
 * setter or a public field. Expiry is worked out from the readyTime a caller stores and the
 * expiredTime in seconds. The nested BidResponse carries one bid result. setChannelId re-parses
 * that result's notice URLs only when a response is already attached, so setHbResponse must come
 * before setChannelId for channel 19's URLs to be read from the response body.
 */
package com.velrilio.sdk.cache;

import android.text.TextUtils;

import com.czhj.wire.okio.ByteString;
import com.velrilio.sdk.base.WMAdapterError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * None of the mutable state is synchronized, and the maps are handed out by reference, so callers
 * share and change the same instances.
 */
public class AdConfig {
    /**
     * This and the other final fields below are assigned only in the constructor and have no
     * setters, so the strategy and experiment identity of a config cannot change after it is
     * built.
     */
    private final int adType;
    private final String sigPlacementId;
    private final String strategyId;
    private final int abFlag;
    private final int experimentId;
    private final int subExperimentId;
    private final boolean enableAbTest;
    /**
     * Although not final, this is assigned only in the constructor and is read only through
     * getCallbackUrl.
     */
    private String callbackUrl;
    private String name;
    /**
     * 平台app初始化参数
     */
    private Map<String, Object> appOptions = new HashMap<String, Object>();
    /**
     * 平台广告参数
     */
    private Map<String, Object> options = new HashMap<String, Object>();
    /**
     * 平台的唯一标志
     */
    private int channelId;
    /**
     * 平台的AppId
     */
    private String appId;
    /**
     * 平台Appkey
     */
    private String appKey;
    /**
     * 平台广告位Key
     */
    private String placementId;
    private int elementId;
    /**
     * Cache lifetime in seconds. isExpired and getExpiredTimeMillis both multiply it by 1000, and
     * a value of zero or less makes isExpired always return false.
     */
    private int expiredTime;
    /**
     * 广告关闭时是否额外回调close接口
     */
    private boolean extraCloseCallBack;
    /**
     * 展示和埋点关联
     */
    private String sigLoadId;
    /**
     * 缓存就绪时间, 用于判定缓存是否过期
     */
    private long readyTime;
    /**
     * 是否已经获取到正确的广告对象
     */
    private boolean rightObject = false;
    /**
     * 平台超时时间
     */
    private int channelTimeout;
    private int frequencyDay;
    private int frequencyHour;
    private int frequencySecs;
    /**
     * 广告eCpm
     */
    private String eCpm;
    private String price;
    /**
     * hb 标识
     */
    private int hb;
    /**
     * 广告计费方式
     */
    private int bidType;

    /**
     * 该广告的播放索引
     */
    private int playIndex;
    /**
     * 该广告的加载顺序
     */
    private int loadPriority;
    /**
     * 该广告的播放顺序
     */
    private int playPriority;
    /**
     * 货币类型
     */
    private String currency;
    /**
     * Boxed and never initialized, so getIsCustom returns null until setCustom is called. Because
     * it is public, it can also be written without the setter.
     */
    public Boolean isCustom;
    private int tag;
    /**
     * These public fields can be read or written directly as well as through their accessors, so
     * both paths see the same value.
     */
    public String adInitClass;
    public String adClass;
    public int fillType;
    public int subAdType;
    public int rewardType;
    //该广告单元是否已经加载成功
    private boolean loaded;
    //该广告单元是否已展示
    private boolean adShown;
    //该广告是否开启权重
    private boolean weightSwitch;
    //该广告单元是否是否准备就绪，是否可以展示
    private boolean preloadSuccess = false;
    /**
     * Written only together with adapterError by setPreloadFailWithError, so the two always
     * reflect the same call.
     */
    private boolean preloadFail = false;
    private WMAdapterError adapterError;
    //本地广告的透出概率
    private int ratio = 0;
    //多语言货币转换系数，默认是1.0
    private double currencyCoefficient = 1.0;
    //平台附加参数
    private HashMap<String, String> option;
    /**
     * Boxed, so getExchangeRate returns null until setExchangeRate has been called.
     */
    private Float exchangeRate;
    /**
     * 广告保底阶段模式
     */
    public int guaranteedAd = 0;
    //本次竞价结果信息
    private BidResponse hbResponse;
    //广告是否是预加载
    private boolean preload = false;
    //广告是否是并行预加载
    private boolean parallelPreload = false;
    /**
     * Package-private and unset by default, so getCustomData returns null until setCustomData is
     * called.
     */
    Map<String, Object> customData;
    /**
     * ADN实例化对象
     */
    private Object channelObject;
    /**
     * ADN独有NetWork参数
     */
    private Map<String, Object> networkOption;
    /**
     * Taken from the constructor's rule_id argument, and no setter exists for it.
     */
    private String ruleId;
    /**
     * 并行类型标识
     */
    private boolean parallelType = false;

    private int bidFloor;
    /**
     * The map reference passed to the constructor is stored as given and returned as is by
     * getDcOptions.
     */
    private Map<String, String> dcOptions;
    private int trafficWeight;

    /**
     * 竞价类型
     */
    private int bidOperationType = 0;

    /**
     * The wmPlacementId argument becomes sigPlacementId, and the snake_case arguments map
     * one-to-one onto the camelCase fields. Every other field keeps its default until its setter
     * is called.
     */
    public AdConfig(int adType, String wmPlacementId, Map<String, String> dcOptions, String strategyId
            , String rule_id, boolean enable_ab_test, String callback_url, int ab_flag, int experiment_id
            , int sub_experiment_id, int traffic_weight) {
        this.adType = adType;
        this.sigPlacementId = wmPlacementId;
        this.dcOptions = dcOptions;
        this.strategyId = strategyId;
        this.ruleId = rule_id;
        this.enableAbTest = enable_ab_test;
        this.callbackUrl = callback_url;
        this.abFlag = ab_flag;
        this.experimentId = experiment_id;
        this.subExperimentId = sub_experiment_id;
        this.trafficWeight = traffic_weight;
    }

    public Object getChannelObject() {
        return channelObject;
    }

    public void setChannelObject(Object channelObject) {
        this.channelObject = channelObject;
    }

    public int getBidOperationType() {
        return bidOperationType;
    }

    public void setBidOperationType(int sdk_operation_bid_type) {
        this.bidOperationType = sdk_operation_bid_type;
    }

    public Float getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(Float exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public double getCurrencyCoefficient() {
        return currencyCoefficient;
    }

    public void setCurrencyCoefficient(double currencyCoefficient) {
        this.currencyCoefficient = currencyCoefficient;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getRenderType() {
        return renderType;
    }

    public void setRenderType(int render_type) {
        this.renderType = render_type;
    }

    /**
     * Declared after its accessors, this field defaults to 0 until setRenderType is called, and it
     * is left out of toString.
     */
    private int renderType;


    public int getSubAdType() {
        return subAdType;
    }

    public void setSubAdType(int subAdType) {
        this.subAdType = subAdType;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public boolean isAdShown() {
        return adShown;
    }

    public void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }

    public boolean isPreloadSuccess() {
        return preloadSuccess;
    }

    public void setPreloadSuccess(boolean preloadSuccess) {
        this.preloadSuccess = preloadSuccess;
    }


    public boolean isPreloadFail() {
        return preloadFail;
    }

    /**
     * Both values are stored as given, so passing false together with an error still leaves that
     * error available from getAdapterError.
     */
    public void setPreloadFailWithError(boolean preloadFail, WMAdapterError error) {
        this.preloadFail = preloadFail;
        this.adapterError = error;
    }

    public WMAdapterError getAdapterError() {
        return adapterError;
    }

    public boolean isPreload() {
        return preload;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public boolean isParallelPreload() {
        return parallelPreload;
    }

    public void setParallelPreload(boolean parallelPreload) {
        this.parallelPreload = parallelPreload;
    }


    public boolean isParallelType() {
        return parallelType;
    }

    public void setParallelType(boolean parallelType) {
        this.parallelType = parallelType;
    }

    /**
     * True only when hb is 1 and bidType is 0. When hb is 1 with any bidType other than 0 or 1,
     * neither this method nor isHbSpecialBid returns true.
     */
    public boolean isHbPlainBid() {
        return hb == 1 && bidType == 0;
    }

    /**
     * True only when hb is 1 and bidType is 1.
     */
    public boolean isHbSpecialBid(){
        return hb == 1 && bidType == 1;
    }

    public boolean isWeightSwitch() {
        return weightSwitch;
    }

    public void setWeightSwitch(boolean weightSwitch) {
        this.weightSwitch = weightSwitch;
    }

    public Map<String, Object> getNetworkOption() {
        return networkOption;
    }

    public void setNetworkOption(Map<String, Object> networkOption) {
        this.networkOption = networkOption;
    }

    /**
     *  json to Object
     */
    public Map<String, Object> getCustomData() {
        return customData;
    }

    /**
     * json to Object Map
     */
    public void setCustomData(Map<String, Object> customData) {
        this.customData = customData;
    }

    public int getGuaranteedAd() {
        return guaranteedAd;
    }

    public void setGuaranteedAd(int guaranteedAd) {
        this.guaranteedAd = guaranteedAd;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public Boolean getIsCustom() {
        return isCustom;
    }

    public void setCustom(Boolean custom) {
        isCustom = custom;
    }

    public String getAdInitClass() {
        return adInitClass;
    }

    public void setAdInitClass(String adInitClass) {
        this.adInitClass = adInitClass;
    }

    public String getAdClass() {
        return adClass;
    }

    public void setAdClass(String adClass) {
        this.adClass = adClass;
    }

    public int getFillType() {
        return fillType;
    }

    public void setFillType(int fillType) {
        this.fillType = fillType;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getLoadPriority() {
        return loadPriority;
    }

    public void setLoadPriority(int loadPriority) {
        this.loadPriority = loadPriority;
    }

    public int getPlayPriority() {
        return playPriority;
    }

    public void setPlayPriority(int playPriority) {
        this.playPriority = playPriority;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getECpm() {
        return eCpm;
    }

    public void setECpm(String eCpm) {
        this.eCpm = eCpm;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getHb() {
        return hb;
    }


    public void setHb(int hb) {
        this.hb = hb;
    }

    public int getBidType() {
        return bidType;
    }

    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    /**
     * Created lazily, so this never returns null, and the map it creates is kept so that later
     * callers share it. After setOption(null), the next call creates a fresh empty map.
     */
    public HashMap<String, String> getOption() {
        if(option == null)
            option = new HashMap<>();
        return option;
    }

    public void setOption(HashMap<String, String> option) {
        this.option = option;
    }

    public int getChannelTimeout() {
        return channelTimeout;
    }

    /**
     * When track_time_type is 0 the value is taken as seconds and converted to milliseconds, so 5
     * becomes 5000. Any other type stores the value unchanged. The multiplication is done in int,
     * so inputs above 2147483 wrap around.
     */
    public void setChannelTimeout(int channel_timeout, int track_time_type) {
        if(track_time_type == 0) //time_type为0，则乘1000
            this.channelTimeout = channel_timeout * 1000;
        else
            this.channelTimeout = channel_timeout;
    }

    public int getFrequencyDay() {
        return frequencyDay;
    }

    public void setFrequencyDay(int frequencyDay) {
        this.frequencyDay = frequencyDay;
    }

    public int getFrequencyHour() {
        return frequencyHour;
    }

    public void setFrequencyHour(int frequencyHour) {
        this.frequencyHour = frequencyHour;
    }

    public int getFrequencySecs() {
        return frequencySecs;
    }

    public void setFrequencySecs(int frequencySecs) {
        this.frequencySecs = frequencySecs;
    }

    public BidResponse getHbResponse() {
        return hbResponse;
    }

    public void setHbResponse(BidResponse hbResponse) {
        this.hbResponse = hbResponse;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setBidFloor(int bidFloor) {
        this.bidFloor = bidFloor;
    }

    public int getBidFloor() {
        return bidFloor;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public Map<String, String> getDcOptions() {
        return dcOptions;
    }

    public int getTrafficWeight() {
        return trafficWeight;
    }

    public boolean isRightObject() {
        return rightObject;
    }

    public void setRightObject(boolean rightObject) {
        this.rightObject = rightObject;
    }

    /**
     * 渠道Id和平台广告位Key的组合字符串
     */
    public String getChannelPlacementKey() {
        // Joins the two values with a colon, so channel 19 with placement "abc" gives "19:abc". An
        // unset placementId appears as the text "null".
        return channelId + ":" + placementId;
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int element_id) {
        this.elementId = element_id;
    }

    /**
     * 广告缓存就绪
     *
     * @param readyTime current time
     */
    public void setReadyTime(long readyTime) {
        this.readyTime = readyTime;
    }

    /**
     * After a reset, now minus 0 is the full epoch time in milliseconds. That exceeds any
     * realistic lifetime, so isExpired reports true whenever expiredTime is positive.
     */
    public void resetReadyTime() {
        this.readyTime = 0;
    }

    /**
     * false: expiredTime <= 0 || (系统运行时间 - readyTime) <= 预热过期时间  广告缓存未过期
     * true: (系统运行时间 - readyTime) > 预热过期时间  广告缓存已过期
     */
    public boolean isExpired() {
        // With expiredTime 30 and readyTime 1000000, the cache counts as expired once the current
        // time passes 1030000. The 1000L factor keeps the product in long arithmetic.
        return expiredTime > 0 && System.currentTimeMillis() - readyTime > expiredTime * 1000L;
    }

    public long getReadyTime() {
        return readyTime;
    }

    public boolean isExtraCloseCallBack() {
        return extraCloseCallBack;
    }

    public void setExtraCloseCallBack(boolean extraCloseCallBack) {
        this.extraCloseCallBack = extraCloseCallBack;
    }

    public String getSigLoadId() {
        return sigLoadId;
    }

    public void setSigLoadId(String sigLoadId) {
        this.sigLoadId = sigLoadId;
    }

    /**
     * Merges the given entries into the existing map, with later keys replacing earlier ones.
     * HashMap.putAll throws NullPointerException for a null argument.
     */
    public void addOptions(Map<String, Object> options) {
        this.options.putAll(options);
    }

    /**
     * Merges into appOptions in the same way as addOptions does for options.
     */
    public void addAppOptions(Map<String, Object> options) {
        this.appOptions.putAll(options);
    }


    public int getAdType() {
        return adType;
    }


    public String getSigPlacementId() {
        return sigPlacementId;
    }

    public int getExpiredTimeMillis() {
        // Unlike isExpired, this multiplies in int, so an expiredTime above 2147483 seconds wraps
        // to a wrong value here.
        return expiredTime * 1000;
    }

    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * The new id is stored first because the parse below depends on it. A response attached after
     * this call is not re-parsed, so its notice URLs stay as they were constructed.
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
        if(getHbResponse() != null) {

           getHbResponse().parseNoticeUrls(channelId);//win/loss notice url在代码里解析
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public String getNativeTemplateId() {
        if (options != null) {
            // A value that is not a String makes this cast throw ClassCastException. A missing
            // value or an empty string falls through to the "" result.
            String nativeTemplateId = (String) options.get("nativeTemplateId");
            if (!TextUtils.isEmpty(nativeTemplateId)) {
                return nativeTemplateId;
            }
        }
        return "";

    }

    public String getSubType() {
        if (options != null && options.size() > 0) {
            // A missing key returns "", but an empty string stored under the key is returned as
            // is. A non-String value makes the cast throw.
            Object subType = options.get("subType");
            if (subType != null) {
                return (String) subType;
            }
        }
        return "";
    }

    public Map<String, Object> getAppOptions() {
        return appOptions;
    }


    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public int getAbFlag() {
        return this.abFlag;
    }

    public boolean isEnableAbTest() {
        return this.enableAbTest;
    }

    public int getExperimentId() {
        return this.experimentId;
    }

    public int getSubExperimentId() {
        return this.subExperimentId;
    }

    /**
     * Defaults to false, so isValid returns false until setChannelMatched(true) is called.
     */
    private boolean channelMatched;

    public void setChannelMatched(boolean channelMatched) {
        this.channelMatched = channelMatched;
    }

    /** The element found its app and channel in the strategy response. */
    public boolean isValid() {
        return channelMatched;
    }

    /** 0: the main waterfall; else the group the element's options name ("group_type"), kept as an ADN strategy. */
    public int getGroupType() {
        // Accepts the value either as a number or as numeric text, so both 2 and "2" give 2.
        // Non-numeric text throws NumberFormatException.
        Object groupType = options.get("group_type");
        return groupType == null ? 0 : Integer.parseInt(String.valueOf(groupType));
    }

    @Override
    public String toString() {
        // option is printed from the raw field, so it shows null unless getOption or setOption has
        // run. Fields such as renderType, trafficWeight, tag and fillType are not included.
        return "{" +
                "adType=" + adType +
                ", wm_placement_id='" + sigPlacementId + '\'' +
                ", strategy_id='" + strategyId + '\'' +
                ", ab_flag=" + abFlag +
                ", experiment_id=" + experimentId +
                ", sub_experiment_id=" + subExperimentId +
                ", enable_ab_test=" + enableAbTest +
                ", name='" + name + '\'' +
                ", appOptions=" + appOptions +
                ", options=" + options +
                ", channel_id=" + channelId +
                ", appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", placement_id='" + placementId + '\'' +
                ", element_id=" + elementId +
                ", expired_time=" + expiredTime +
                ", isExtraCloseCallBack=" + extraCloseCallBack +
                ", sig_load_id='" + sigLoadId + '\'' +
                ", ready_time=" + readyTime +
                ", isRightObject=" + rightObject +
                ", channel_timeout=" + channelTimeout +
                ", frequency_day=" + frequencyDay +
                ", frequency_hour=" + frequencyHour +
                ", frequency_secs=" + frequencySecs +
                ", eCpm='" + eCpm + '\'' +
                ", price='" + price + '\'' +
                ", hb=" + hb +
                ", bid_type=" + bidType +
                ", playIndex=" + playIndex +
                ", loadPriority=" + loadPriority +
                ", playPriority=" + playPriority +
                ", currency='" + currency + '\'' +
                ", is_custom=" + isCustom +
                ", ad_init_class='" + adInitClass + '\'' +
                ", ad_class='" + adClass + '\'' +
                ", isLoaded=" + loaded +
                ", option=" + option +
                ", hbResponse=" + hbResponse +
                ", rule_id='" + ruleId + '\'' +
                ", bid_floor=" + bidFloor +
                '}';
    }

    /**
     * 竞价结果信息
     */
    public static class BidResponse {
        /**
         * 本次竞价的唯一Id
         */
        String bidId;

        /**
         * 竞价成功上报url
         */
        String winUrl;
        /**
         * 竞价失败上报url
         */
        String loseUrl;

        /**
         * response str
         */
        String responseStr;
        /**
         * response bytes
         */
        byte[] responseBytes;

        /**
         * A non-null ByteString is turned into a byte array through toByteArray. A null one leaves
         * responseBytes null.
         */
        public BidResponse(String win_url, String lose_url, String bidId, String response_str, ByteString response_bytes) {
            this.winUrl = win_url;
            this.loseUrl = lose_url;
            this.bidId = bidId;
            this.responseStr = response_str;
            if (null != response_bytes) {
                responseBytes = response_bytes.toByteArray();
            }
        }

        /**
         * Any other channel id leaves both URLs as given to the constructor. For channel 19, a
         * missing or empty response, a missing adBids array or an empty array also leaves them
         * untouched.
         */
        public void parseNoticeUrls(int channelId){
            try {
                // 渠道19的win/loss notice url需从返回数据中解析
                if(channelId == 19){
                    if(TextUtils.isEmpty(responseStr))
                        return;
                    JSONObject jsonObject = new JSONObject(responseStr);
                    JSONArray adBids = jsonObject.optJSONArray("adBids");
                    if(adBids != null) {
                        if(adBids.length() > 0) {
                            // Only the first bid is read. If that element is not a JSONObject, the
                            // cast throws and the catch below leaves both URLs unchanged.
                            JSONObject object = (JSONObject) adBids.get(0);
                            // optString returns an empty string for a missing key, so a bid
                            // without these keys replaces the existing URLs with empty strings.
                            String winNoticeUrl = object.optString("winNoticeUrl");
                            String lossNoticeUrl = object.optString("lossNoticeUrl");
                            // Both URLs are assigned only after both reads have succeeded, so they
                            // are always updated together from the same bid.
                            winUrl = winNoticeUrl;
                            loseUrl = lossNoticeUrl;
                        }
                    }
                }

            } catch (Exception e) {
                // Malformed JSON and cast failures are printed and swallowed, so callers of
                // setChannelId never see an exception from this parse.
                e.printStackTrace();
            }
        }
        /**
         * WinNotice，客户端竞胜时对应的上报地址
         * @return {@link #winUrl}
         */
        public String getWinUrl() {
            return winUrl;
        }

        public void setWinUrl(String win_url) {
            this.winUrl = win_url;
        }

        /**
         * LossNotice, 竞价失败上报地址
         * @return {@link #loseUrl}
         */
        public String getLoseUrl() {
            return loseUrl;
        }

        public String getResponseStr() {
            return responseStr;
        }

        public String getBidId() {
            return bidId;
        }

        public void setLoseUrl(String lose_url) {
            this.loseUrl = lose_url;
        }

        /**
         * Returns the stored array itself, so changes made by the caller are visible to later
         * readers.
         */
        public byte[] getResponseBytes() {
            return responseBytes;
        }
    }
}
