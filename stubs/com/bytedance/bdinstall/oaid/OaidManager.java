/**
 * Stand-in for bdinstall's OaidManager (com.bytedance.bdinstall.oaid, not served): one per app; load() would ask
 * the vendor's OAID service, which this stand-in does not have, so it only logs the request.
 */
package com.bytedance.bdinstall.oaid;

import android.content.Context;
import android.util.Log;

public final class OaidManager {
    private static OaidManager instance;

    private OaidManager() {
    }

    public static synchronized OaidManager get(Context context) {
        if (instance == null) {
            instance = new OaidManager();
        }
        return instance;
    }

    public void load() {
        Log.i("OaidManager", "load: no vendor OAID service in this stand-in");
    }
}
