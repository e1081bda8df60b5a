/** Stand-in for the ToBid/WindMill SDK's WMImage (not served): an image of a native ad (the SDK pieces' adapters implement it). */
package com.velrilio.sdk.natives;

public interface WMImage {

    boolean isValid();

    int getWidth();

    int getHeight();

    String getImageUrl();
}
