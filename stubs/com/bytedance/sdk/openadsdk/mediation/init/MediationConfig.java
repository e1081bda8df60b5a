/** Stand-in for the Pangle/CSJ mediation SDK's MediationConfig (not served): mediation init options built by its Builder. */
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationConfig {

    private MediationConfig() {
    }

    public static class Builder {

        public Builder setMediationConfigUserInfoForSegment(MediationConfigUserInfoForSegment userInfoForSegment) {
            return this;
        }

        public MediationConfig build() {
            return new MediationConfig();
        }
    }
}
