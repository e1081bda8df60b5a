/*
 * Binds to a service found by an action and a package that come from NativeGateway. The binder
 * given to onServiceConnected is passed through a one-slot queue to the thread running fetch. That
 * thread reads an id through IdBinderProxy, hands it to the callback and unbinds. The callback
 * gets a value only on success, and the fetch is skipped entirely on API 28 and on API 33 and
 * later.
 */
package app.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ServiceIdFetcher {
    private final Context context;
    ServiceConnection connection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // Runs on the thread that delivers connection callbacks and hands the binder to
                // the thread blocked in poll; a failure to enqueue is dropped.
                ServiceIdFetcher.this.binderQueue.put(iBinder);
            } catch (Exception unused) {
            }
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    /**
     * Capacity one holds the binder from the connection until fetch takes it.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public ServiceIdFetcher(Context context) {
        this.context = context;
    }

    public void fetch(ManufacturerIdDispatcher.IdCallback idCallback) {
        // On API 28 (P) and from API 33 (TIRAMISU) on, fetch returns without calling the callback.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        try {
            // The package info is discarded and a missing package is ignored; binding goes ahead
            // either way.
            this.context.getPackageManager().getPackageInfo((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}), 0);
        } catch (Exception unused) {
        }
        Intent intent = new Intent((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}));
        intent.setPackage((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}));
        if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            try {
                // poll returns null after five seconds without a connection; the proxy is then
                // built around null, and any exception from readId is swallowed, so the callback
                // is skipped.
                String id = new IdBinderProxy(this.binderQueue.poll(5, TimeUnit.SECONDS)).readId();
                if (idCallback != null) {
                    idCallback.onResult(id);
                }
            } catch (Exception unused2) {
            } finally {
                // Runs after both success and failure, so a successful bind is always released.
                this.context.unbindService(this.connection);
            }
        } else {
            this.context.unbindService(this.connection);
        }
    }
}
