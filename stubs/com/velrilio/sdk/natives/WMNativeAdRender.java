/**
 * Stand-in for the ToBid/WindMill SDK's WMNativeAdRender (not served): the app's renderer of a
 * self-rendered native ad, called by {@link WMNativeAdData#connectAdToView}.
 */
package com.velrilio.sdk.natives;

import android.content.Context;
import android.view.View;

public interface WMNativeAdRender<T extends WMNativeAdData> {

    View createView(Context context, int adPatternType);

    void renderAdView(View view, T adData);
}
