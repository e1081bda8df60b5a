/** Stand-in for the ToBid/WindMill SDK's MediationApp (not served): the app registered on one network. */
package com.velrilio.sdk.models;

import java.io.Serializable;
import java.util.Map;

public class MediationApp implements Serializable {
    public int app_id;
    public int mediation_channel_id;
    public Map<String, String> options;
}
