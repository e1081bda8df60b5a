/**
 * Stand-in for Mintegral's MBBidNativeHandler (not served): the native ad handler a campaign came from.
 * registerView() makes the ad view and the creative views open the ad on a click (no landing page here).
 */
package com.mbridge.msdk.out;

import android.view.View;

import java.util.List;

public class MBBidNativeHandler {

    public void registerView(View view, List<View> creativeViews, Campaign campaign) {
        View.OnClickListener open = v -> android.util.Log.d("mbridge", "open " + campaign.getId());
        view.setOnClickListener(open);
        if (creativeViews != null) {
            for (View creative : creativeViews) creative.setOnClickListener(open);
        }
    }
}
