// Stand-in for YdSDK's AdPlace (not served): an ad place's config from the config server and its sources.
package com.fl.saas.common.saas.bean;

import java.util.ArrayList;
import java.util.List;

public class AdPlace {
    public String place_id;
    public boolean isOpenQuickModel;
    public boolean server_verify;
    /** SDK-bid timeout, ms */
    public int api_timeout;
    public int re_request_count;
    public final List<AdSource> adSources = new ArrayList<>();

    public boolean isBidding() {
        for (AdSource source : adSources) if (source.isSDKBidAd) return true;
        return false;
    }
}
