// Stand-in for YdSDK's ManagerLoader (not served): what a loader needs from its ad-type manager.
package com.fl.saas.base.manager.api;

import android.content.Context;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.cache.AdAdapterCache;
import com.fl.saas.common.util.feature.Optional;
import com.fl.saas.config.exception.YdError;

public interface ManagerLoader<T extends AdapterAPI> {
    Optional<Context> getContextOpt();

    AdapterAPI bindAdapter(AdapterAPI adapter);

    AdAdapterCache<T> getCaches();

    boolean isFailedCallBack();

    void onAdFailed(YdError error);

    void onLoadFailed(YdError error);
}
