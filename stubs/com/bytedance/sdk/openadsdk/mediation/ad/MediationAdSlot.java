/** Stand-in for the Pangle/CSJ mediation SDK's MediationAdSlot (not served): mediation options built by its Builder. */
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot implements IMediationAdSlot {

    private MediationAdSlot() {
    }

    public static class Builder {
        public Builder setBidNotify(boolean bidNotify) {
            return this;
        }

        public Builder setVolume(float volume) {
            return this;
        }

        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setRewardName(String rewardName) {
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            return this;
        }

        public Builder setExtraObject(String key, Object value) {
            return this;
        }

        public Builder setMediationSplashRequestInfo(MediationSplashRequestInfo splashRequestInfo) {
            return this;
        }

        /**
         * Every setter here ignores its value and build() returns an empty slot, while the real
         * Builder keeps them.
         */
        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
