/** Stand-in for Octopus's ViewUtil (com.octopus.ad, not served): screen size helpers. */
package com.octopus.ad.internal.utilities;

import android.content.Context;

public class ViewUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
