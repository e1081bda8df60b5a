/*
 * Chooses a maker-specific way to get a device id by comparing the upper-cased Build.MANUFACTURER
 * with strings from NativeGateway. Some branches read the id synchronously through a reader class.
 * Others start a thread that runs one of the fetchers, and that fetcher reports through the same
 * listener. At the end, requestDeviceId calls the listener with the synchronous id, or with null
 * when a background path or VendorIdFetcher was chosen. So the listener can be called twice: once
 * with null right away and once later with the result.
 */
package app.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class ManufacturerIdDispatcher {
    /**
     * Receives results from synchronous reads and from the fetchers; may be null.
     */
    private final IdCallback listener;

    public interface IdCallback {
        void onResult(String id);
    }

    public ManufacturerIdDispatcher(IdCallback idCallback) {
        this.listener = idCallback;
    }

    /**
     * Loads a class and a method that takes two Strings, both named by gateway strings, and
     * invokes the method statically with the key and a third gateway string; any reflection
     * failure returns null.
     */
    private String getSystemProperty(String key) {
        if (key == null) {
            return null;
        }
        try {
            Class<?> cls = Class.forName((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}));
            return (String) cls.getMethod((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}), String.class, String.class).invoke(cls, key, (String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}));
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * The fetchers block for up to five seconds while binding, so the choice runs on a new thread;
     * every Throwable is dropped, so a failed fetch ends the thread without reporting.
     */
    private void collectInBackground(final Context context) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    // The first matching comparison wins and returns.
                    if (((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(getManufacturer(ManufacturerIdDispatcher.this).toUpperCase())) {
                        new ServiceFetcher(context).fetch(ManufacturerIdDispatcher.this.listener);
                        return;
                    }
                    if (((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(getManufacturer(ManufacturerIdDispatcher.this).toUpperCase())) {
                        new ServiceIdFetcher(context).fetch(ManufacturerIdDispatcher.this.listener);
                        return;
                    }
                    // If neither of these two strings matches, the nested chain decides and every
                    // path in it returns; if either matches, control falls through to
                    // FallbackIdFetcher below.
                    if (!((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(getManufacturer(ManufacturerIdDispatcher.this).toUpperCase()) && !((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(ManufacturerIdDispatcher.getManufacturer(ManufacturerIdDispatcher.this).toUpperCase())) {
                        // Matching any of these, or either vendor-property check being true, ends
                        // the thread with no fetch.
                        if (((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(ManufacturerIdDispatcher.getManufacturer(ManufacturerIdDispatcher.this).toUpperCase()) || ((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(ManufacturerIdDispatcher.getManufacturer(ManufacturerIdDispatcher.this).toUpperCase()) || ManufacturerIdDispatcher.this.hasVendorProperty() || ((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(ManufacturerIdDispatcher.getManufacturer(ManufacturerIdDispatcher.this).toUpperCase()) || ManufacturerIdDispatcher.this.hasNonMatchingVendorProperty()) {
                            return;
                        }
                        if (((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(ManufacturerIdDispatcher.getManufacturer(ManufacturerIdDispatcher.this).toUpperCase())) {
                            return;
                        }
                        // Only these two branches fetch inside the nested chain, both through an
                        // explicit component.
                        if (((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(ManufacturerIdDispatcher.getManufacturer(ManufacturerIdDispatcher.this).toUpperCase())) {
                            new ExplicitServiceIdFetcher(context).fetch(ManufacturerIdDispatcher.this.listener);
                            return;
                        } else {
                            if (((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(ManufacturerIdDispatcher.getManufacturer(ManufacturerIdDispatcher.this).toUpperCase())) {
                                new ExplicitServiceIdFetcher(context).fetch(ManufacturerIdDispatcher.this.listener);
                                return;
                            }
                            return;
                        }
                    }
                    // Reached only when one of the two comparisons in the outer condition matched.
                    new FallbackIdFetcher(context).fetch(ManufacturerIdDispatcher.this.listener);
                } catch (Throwable unused) {
                }
            }
        }).start();
    }

    /**
     * True only when the looked-up value is non-empty and equals the gateway string, ignoring
     * case.
     */
    public boolean hasVendorProperty() {
        String systemProperty = getSystemProperty((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}));
        return !TextUtils.isEmpty(systemProperty) && systemProperty.equalsIgnoreCase((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}));
    }

    /**
     * Opposite test on a non-empty value; both checks are false when the value is missing or
     * empty.
     */
    public boolean hasNonMatchingVendorProperty() {
        String systemProperty = getSystemProperty((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}));
        return !TextUtils.isEmpty(systemProperty) && !systemProperty.equalsIgnoreCase((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}));
    }

    public void requestDeviceId(Context context) {
        String id = null;
        // The branches are tried in order and the first match wins; synchronous readers set id,
        // while background and fetcher branches leave it null.
        if (((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase()) || ((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase()) || ((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase()) || ((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase())) {
            collectInBackground(context);
        } else if (((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase())) {
            new VendorIdFetcher(context).fetch(this.listener);
        } else if (((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase())) {
            // Readers run on the calling thread, so their work happens before the listener call
            // below.
            id = new VendorIdReader(context).read();
        } else {
            if (((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase()) || ((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase())) {
                collectInBackground(context);
            } else if (((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase())) {
                id = new OemIdReader(context).read();
            } else if (((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase())) {
                id = new OemFallbackReader(context).read();
            } else if (((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase())) {
                id = new OemFallbackReader(context).read();
            } else if (((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase()) || ((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase()) || ((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase()) || hasVendorProperty() || ((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{})).equals(Build.MANUFACTURER.toUpperCase().toUpperCase()) || hasNonMatchingVendorProperty()) {
                collectInBackground(context);
            }
        }
        // Fires even when a background fetch will report again later, and when no branch matched,
        // in which case id is null.
        if (this.listener != null) {
            this.listener.onResult(id);
        }
    }

    static String getManufacturer(ManufacturerIdDispatcher manufacturerIdDispatcher) {
        // Ignores its argument; toUpperCase without a locale uses the default locale.
        return Build.MANUFACTURER.toUpperCase();
    }
}
