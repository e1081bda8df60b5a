// Stand-in for YdSDK's ReportHelper (not served): reports go to the log instead of the report server.
package com.fl.saas.base.rest;

import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.utils.LogcatUtil;

public class ReportHelper {
    private static final ReportHelper INSTANCE = new ReportHelper();

    public static ReportHelper getInstance() {
        return INSTANCE;
    }

    public void reportC2SBiddingAd(AdSource adSource) {
        LogcatUtil.d("YdSDK-Report", "c2s bidding " + adSource);
    }

    public void reportFullAd(AdSource adSource, long costMillis) {
        LogcatUtil.d("YdSDK-Report", "full ad " + adSource + " in " + costMillis + " ms");
    }
}
