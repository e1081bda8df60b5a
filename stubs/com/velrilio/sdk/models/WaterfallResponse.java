/**
 * Stand-in for the ToBid/WindMill SDK's WaterfallResponse (not served): the strategy server's answer
 * for one placement (a protobuf message there). Public fields as the SDK's Wire models have them;
 * encode()/ADAPTER.decode() write and read it with Java serialization.
 */
package com.velrilio.sdk.models;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class WaterfallResponse implements Serializable {

    public static final Adapter ADAPTER = new Adapter();

    public int code;
    public String error_message;
    /** The signature the client checks a cached strategy against. */
    public String sign;
    public Map<String, String> dc_options;
    public Waterfall waterfall;

    public void encode(ObjectOutputStream os) throws IOException {
        os.writeObject(this);
    }

    public static class Adapter {
        public WaterfallResponse decode(ObjectInputStream is) throws IOException, ClassNotFoundException {
            return (WaterfallResponse) is.readObject();
        }
    }

    /** The placement's strategy: the waterfall and the elements, apps and channels it names. */
    public static class Waterfall implements Serializable {
        public String strategy_id;
        public String rule_id;
        public boolean enable_ab_test;
        public String rv_callback_url;
        /** 0: timeouts in seconds, else in milliseconds. */
        public int time_type;
        /** Seconds the cached strategy stays fresh; 0 = do not cache. */
        public long strategy_expire_timestamp;
        public boolean useMediation;
        public boolean forbidPluginUpdate;
        public String privacy_url;
        public String track_url;
        public boolean strategy_realtime_refresh;
        public boolean client_bidding_switch;
        public Map<String, String> currency_setting;
        public TemplateSetting template_setting;
        public StrategyWaterFall strategy_waterfall;
        public List<MediationElement> elements;
        public List<MediationApp> apps;
        public List<MediationChannel> channels;
    }

    public static class TemplateSetting implements Serializable {
        public int close_style;
        public int close_position;
        public int mistake_click_rate;
    }
}
