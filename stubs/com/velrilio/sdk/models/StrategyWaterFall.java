/** Stand-in for the ToBid/WindMill SDK's StrategyWaterFall (not served): the waterfall's settings and its element ids in order. */
package com.velrilio.sdk.models;

import java.io.Serializable;
import java.util.List;

public class StrategyWaterFall implements Serializable {
    public List<Integer> element_ids;
    public int ab_flag;
    public int experiment_id;
    public int sub_experiment_id;
    public int traffic_weight;
    public int concurrent_count;
    public int max_concurrent_count;
    public boolean enable_concurrency;
    public int load_timeout;
    public int bidding_timeout;
    public int type;
    public int refresh_interval;
    public boolean playing_auto_load;
    public boolean bid_bottom_line_switch;
    public boolean notify_bid_result_switch;
    /** 1: every element is weighted. */
    public int fill_type;
    /** Shows of this ad type a day; 0 = no limit. */
    public int frequency_day;
}
