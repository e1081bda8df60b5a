/** Stand-in for the ToBid/WindMill SDK's MediationChannel (not served): one ad network and its adapter classes. */
package com.velrilio.sdk.models;

import java.io.Serializable;

public class MediationChannel implements Serializable {
    public int channel_id;
    public String name;
    public int ad_expire_time;
    public boolean enable_extra_close_callback;
    public Boolean is_custom;
    public String ad_init_class;
    public String ad_class;
    public int fill_type;
    public String cur;
    public int ratio;
}
