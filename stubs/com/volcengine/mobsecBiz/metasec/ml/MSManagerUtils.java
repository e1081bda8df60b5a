/** Stand-in for Volcengine's MSManagerUtils (com.volcengine.mobsecBiz, not served): one MSManager per app id. */
package com.volcengine.mobsecBiz.metasec.ml;

import java.util.HashMap;
import java.util.Map;

public class MSManagerUtils {
    private static final Map<String, MSManager> MANAGERS = new HashMap<>();

    public static synchronized MSManager get(String appId) {
        MSManager manager = MANAGERS.get(appId);
        if (manager == null) {
            manager = new MSManager(appId);
            MANAGERS.put(appId, manager);
        }
        return manager;
    }
}
