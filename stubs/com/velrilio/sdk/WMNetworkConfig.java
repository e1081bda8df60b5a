/** Stand-in for the ToBid/WindMill SDK's WMNetworkConfig (not served): the networks the app asks the SDK to initialise. */
package com.velrilio.sdk;

public class WMNetworkConfig {

    /** One network to initialise, by its channel (ADN) id. */
    public static class WMAdnInit {

        private final int adnId;

        public WMAdnInit(int adnId) {
            this.adnId = adnId;
        }

        public int getAdnId() {
            return adnId;
        }
    }
}
