// Stand-in for YdSDK's ManagerInfoAPI (not served): what the manager asks of and reports to its loader.
package com.fl.saas.base.manager.api;

import com.fl.saas.base.widget.AdInfo;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;

public interface ManagerInfoAPI {
    AdInfo getAdInfo();

    int getEcpm();

    boolean isFailedCallBack();

    void onAdFailed(YdError error);

    void onLoadFailed(YdError error);

    void reportFullAd(AdSource adSource);
}
