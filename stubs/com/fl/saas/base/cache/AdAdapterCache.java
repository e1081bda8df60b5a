// Stand-in for YdSDK's AdAdapterCache (not served): loaded adapters kept per ad place, oldest first, each taken once
// and good for 30 minutes.
package com.fl.saas.base.cache;

import com.fl.saas.base.base.AdapterAPI;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class AdAdapterCache<T extends AdapterAPI> {
    private static final long EXPIRE_MILLIS = 30 * 60 * 1000L;
    private final Map<String, ArrayDeque<Object[]>> caches = new HashMap<>();

    public synchronized void addCacheAd(String key, AdapterAPI adapter) {
        ArrayDeque<Object[]> queue = caches.get(key);
        if (queue == null) caches.put(key, queue = new ArrayDeque<>());
        queue.add(new Object[]{adapter, System.currentTimeMillis()});
    }

    @SuppressWarnings("unchecked")
    public synchronized T getCacheAd(String key, long startTime) {
        ArrayDeque<Object[]> queue = caches.get(key);
        for (Object[] entry; queue != null && (entry = queue.poll()) != null; ) {
            if (startTime - (Long) entry[1] < EXPIRE_MILLIS) return (T) entry[0];
        }
        return null;
    }
}
