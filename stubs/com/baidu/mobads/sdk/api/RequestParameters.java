/** Stand-in for the Baidu mobads SDK's RequestParameters (not served): request options built by its Builder. */
package com.baidu.mobads.sdk.api;

public class RequestParameters {

    private RequestParameters() {
    }

    public static class Builder {

        /** How a download ad asks before downloading (3 = always ask). */
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
