/*
 * Reads a vendor's OAID by reflection: it loads a system id-provider class and calls its
 * getOAID(Context) on a new instance. Any Throwable, such as a missing class, gives null.
 */
package app.net;

import android.content.Context;

/** Xiaomi's id provider class (com.android.id.impl.IdProviderImpl.getOAID), read at once. */
final class OemIdReader {
    private final Context context;

    OemIdReader(Context context) {
        this.context = context;
    }

    String read() {
        try {
            Class<?> cls = Class.forName("com.android.id.impl.IdProviderImpl");
            return (String) cls.getMethod("getOAID", Context.class).invoke(cls.newInstance(), context);
        } catch (Throwable e) {
            return null;
        }
    }
}
