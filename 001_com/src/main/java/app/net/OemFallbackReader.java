/*
 * Reads one vendor's open id from its content provider through VendorIdReader.query, passing
 * "oaid" as the selection argument. Returns null if the provider is unavailable.
 */
package app.net;

import android.content.Context;

/** Meizu's open-id provider (content://com.meizu.flyme.openidsdk/), read at once. */
final class OemFallbackReader {
    private final Context context;

    OemFallbackReader(Context context) {
        this.context = context;
    }

    String read() {
        return VendorIdReader.query(context, "content://com.meizu.flyme.openidsdk/", new String[]{"oaid"});
    }
}
