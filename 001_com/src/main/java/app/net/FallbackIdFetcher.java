/*
 * Points the shared BoundIdFetcher logic at one vendor's device-id service, addressed by explicit
 * package and class name.
 */
package app.net;

import android.content.Context;
import android.content.Intent;

/** Lenovo/ZUI's device-id service. */
final class FallbackIdFetcher extends BoundIdFetcher {
    FallbackIdFetcher(Context context) {
        super(context, new Intent().setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService"));
    }
}
