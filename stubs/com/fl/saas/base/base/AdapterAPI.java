// Stand-in for YdSDK's AdapterAPI (not served): what the loader and the manager call on an ad network's adapter.
package com.fl.saas.base.base;

import android.content.Context;

import com.fl.saas.base.manager.loader.AdViewManager;
import com.fl.saas.common.saas.bean.AdSource;

public interface AdapterAPI {
    AdSource getAdSource();

    AdapterAPI setContext(Context context);

    AdapterAPI setAdAdapter(AdViewManager manager);

    /** the manager's (proxy) event listener */
    AdapterAPI setListener(Object listener);

    void load();

    /** taken out of the cache for a new request */
    void clearCache();

    /** the manager chose this adapter's ad */
    void onSelected();
}
