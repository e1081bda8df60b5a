/** Stand-in for the Kuaishou ad SDK's KsScene (not served): an ad request (position id, ad count) built by its Builder; the stand-in keeps the count. */
package com.kwad.sdk.api;

public class KsScene {

    private final int adNum;

    private KsScene(Builder builder) {
        this.adNum = builder.adNum;
    }

    public int getAdNum() {
        return adNum;
    }

    public static class Builder {
        private int adNum = 1;

        /**
         * The position id is dropped here; the SDK's KsScene keeps it.
         */
        public Builder(long posId) {
        }

        public Builder adNum(int adNum) {
            this.adNum = adNum;
            return this;
        }

        public KsScene build() {
            return new KsScene(this);
        }
    }
}
