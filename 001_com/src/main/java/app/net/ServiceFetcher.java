/*
 * Points the shared BoundIdFetcher logic at one vendor's device-id service, named by explicit
 * package and class.
 */
package app.net;

import android.content.Context;
import android.content.Intent;

/** Samsung's device-id service. */
final class ServiceFetcher extends BoundIdFetcher {
    ServiceFetcher(Context context) {
        super(context, new Intent().setClassName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService"));
    }
}
