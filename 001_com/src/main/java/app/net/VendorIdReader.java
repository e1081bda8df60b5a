package app.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Vivo's id provider (content://com.vivo.vms.IdProvider), read at once. */
final class VendorIdReader {
    private final Context context;

    VendorIdReader(Context context) {
        this.context = context;
    }

    String read() {
        return query(context, "content://com.vivo.vms.IdProvider/IdentifierId/OAID", null);
    }

    /** The "value" column of the provider's first row, or null. */
    static String query(Context context, String uri, String[] selectionArgs) {
        try (Cursor c = context.getContentResolver().query(Uri.parse(uri), null, null, selectionArgs, null)) {
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndex("value")) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
