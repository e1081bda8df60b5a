/** Stand-in for the ToBid/WindMill SDK's MediationElement (not served): one ad unit of a network in the waterfall. */
package com.velrilio.sdk.models;

import java.io.Serializable;
import java.util.Map;

public class MediationElement implements Serializable {
    public int element_id;
    public int mediation_app_id;
    public Map<String, String> options;
    public int frequency_day;
    public int frequency_hour;
    public int frequency_secs;
    public int ecpm;
    public int price;
    public int hb;
    public int bid_type;
    public HBResponse hb_response;
    public int tag;
    public int single_channel_timeout;
    public boolean weight_switch;
    public int render_type;
    public int bid_floor;
    public int sub_ad_type;
    public int reward_type;
}
