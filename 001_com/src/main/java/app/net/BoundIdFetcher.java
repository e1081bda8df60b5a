/*
 * Reads an id from a bound service on a new thread for each fetch call. The thread binds the
 * intent with this object as the connection and waits for onServiceConnected to put the binder in
 * a one-slot queue. It then reads the id through IdServiceProxy and hands it to the callback. A
 * refused bind, no binder within 5 seconds, a null callback or any exception all end without
 * calling the callback.
 */
package app.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** On its own thread: binds the vendor's id service, reads the id (waiting at most 5 s), unbinds. */
abstract class BoundIdFetcher implements ServiceConnection {
    private final Context context;
    private final Intent intent;
    private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

    BoundIdFetcher(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public void fetch(final ManufacturerIdDispatcher.IdCallback idCallback) {
        new Thread(() -> {
            try {
                if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                    return;
                }
                // poll returns null once 5 seconds pass with no connection, and the callback is
                // then skipped.
                IBinder binder = binders.poll(5, TimeUnit.SECONDS);
                if (binder != null && idCallback != null) {
                    idCallback.onResult(new IdServiceProxy(binder).readId());
                }
            } catch (Exception ignored) {
            } finally {
                // Runs whether the read succeeded, timed out or threw.
                context.unbindService(this);
            }
        }).start();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder != null) {
            binders.offer(binder);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
