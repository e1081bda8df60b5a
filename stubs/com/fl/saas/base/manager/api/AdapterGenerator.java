// Stand-in for YdSDK's AdapterGenerator (not served): where the manager gets its adapters (new or cached).
package com.fl.saas.base.manager.api;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.common.saas.bean.AdSource;

public interface AdapterGenerator {
    /** makes the source's adapter and loads it */
    void generateAdapter(AdSource source);

    AdapterAPI popCacheAdapter(String key, long startTime);

    void pushCacheAdapter(AdapterAPI adapter);
}
