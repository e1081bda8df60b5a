package app.net;

import android.os.IBinder;

/** The id service proxy for a binder taken from ServiceIdFetcher's queue. */
final class IdBinderProxy extends IdServiceProxy {
    IdBinderProxy(IBinder binder) {
        super(binder);
    }
}
