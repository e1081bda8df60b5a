/** Stand-in for the ToBid/WindMill SDK's WMNativeAdContainer (not served): the FrameLayout a self-rendered native ad is put in. */
package com.velrilio.sdk.natives;

import android.content.Context;
import android.widget.FrameLayout;

public class WMNativeAdContainer extends FrameLayout {

    public WMNativeAdContainer(Context context) {
        super(context);
    }
}
