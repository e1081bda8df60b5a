// Stand-in for YdSDK's LoadAPI (not served): what starts and ends a loader's requests.
package com.fl.saas.base.manager.api;

import com.fl.saas.base.interfaces.PreloadDoneCallback;
import com.fl.saas.common.saas.bean.AdPlace;

public interface LoadAPI {
    void request(String key);

    void preload(AdPlace place, PreloadDoneCallback callback);

    void reqSdkBidAd(AdPlace place);

    void destroy();
}
