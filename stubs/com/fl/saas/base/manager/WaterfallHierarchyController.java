// Stand-in for YdSDK's WaterfallHierarchyController (not served): one waterfall layer's sources and results.
package com.fl.saas.base.manager;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.common.saas.bean.AdSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaterfallHierarchyController {
    public final int hierarchy;
    public final List<AdSource> sources = new ArrayList<>();
    public final Map<AdSource, AdapterAPI> successAds = new HashMap<>();
    public int adNum;
    public int finishNum;
    public int failNum;
    private boolean reqNext;

    public WaterfallHierarchyController(int hierarchy) {
        this.hierarchy = hierarchy;
    }

    public void setSuccessAd(AdSource source, AdapterAPI adapter) {
        successAds.put(source, adapter);
    }

    public boolean isDone() {
        return finishNum + failNum >= adNum;
    }

    public boolean isReqNext() {
        return reqNext;
    }

    public void setReqNext(boolean reqNext) {
        this.reqNext = reqNext;
    }
}
