// Stand-in for YdSDK's ApiSaaSListener (not served): the config request's answer.
package com.fl.saas.common.listener;

import com.fl.saas.common.saas.bean.AdPlace;

public interface ApiSaaSListener {
    void onFailed(String msg);

    void onSuccess(AdPlace place);
}
