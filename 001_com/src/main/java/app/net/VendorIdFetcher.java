/*
 * Points BoundIdFetcher at a vendor id service, found by an intent action restricted to a single
 * package.
 */
package app.net;

import android.content.Context;
import android.content.Intent;

/** Huawei's open device-id service. */
final class VendorIdFetcher extends BoundIdFetcher {
    VendorIdFetcher(Context context) {
        super(context, new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid"));
    }
}
