/*
 * Binds to a service whose package and class names come from NativeGateway. It waits up to five
 * seconds for onServiceConnected to supply the binder, reads an id through IdServiceProxy, hands
 * it to the callback, and then unbinds. fetch blocks its caller, and ManufacturerIdDispatcher runs
 * it on a worker thread.
 */
package app.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ExplicitServiceIdFetcher {
    private final Context context;
    IdServiceProxy service;
    /**
     * Counted down once and never reset, so each instance is good for a single fetch.
     */
    final CountDownLatch connected = new CountDownLatch(1);
    ServiceConnection connection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Set before the countdown so the waiting thread sees the proxy once await returns.
            ExplicitServiceIdFetcher.this.service = new IdServiceProxy(iBinder);
            ExplicitServiceIdFetcher.this.connected.countDown();
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    public ExplicitServiceIdFetcher(Context context) {
        this.context = context;
    }

    public void fetch(ManufacturerIdDispatcher.IdCallback idCallback) {
        Intent intent = new Intent();
        intent.setClassName((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}), (String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}));
        if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            try {
                // On timeout await returns false; service is then still null and the read is
                // skipped.
                this.connected.await(5, TimeUnit.SECONDS);
                if (this.service != null) {
                    String id = this.service.readId();
                    if (idCallback != null) {
                        idCallback.onResult(id);
                    }
                }
            } catch (Throwable unused) {
            }
        }
        // Unbinding follows every bind attempt, whether or not an id was read.
        this.context.unbindService(this.connection);
    }
}
