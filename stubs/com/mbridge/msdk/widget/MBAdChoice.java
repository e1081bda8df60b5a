/** Stand-in for Mintegral's MBAdChoice (not served): the "AdChoices" mark of a campaign (a blank image here). */
package com.mbridge.msdk.widget;

import android.content.Context;
import android.widget.ImageView;

import com.mbridge.msdk.out.Campaign;

public class MBAdChoice extends ImageView {

    public MBAdChoice(Context context) {
        super(context);
    }

    public void setCampaign(Campaign campaign) {
        setContentDescription(campaign.getAppName());
    }
}
