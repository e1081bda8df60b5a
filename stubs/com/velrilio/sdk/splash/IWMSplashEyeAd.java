/**
 * Stand-in for the ToBid/WindMill SDK's IWMSplashEyeAd (not served): the "splash eye" (small window
 * after the splash) handed to onSplashClosed. The project only receives it; the stand-in passes null.
 */
package com.velrilio.sdk.splash;

public interface IWMSplashEyeAd {
}
