/** Stand-in for the Pangle/CSJ mediation SDK's MediationConfigUserInfoForSegment (not served): user segment info (channel). */
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationConfigUserInfoForSegment {

    public void setChannel(String channel) {
    }
}
