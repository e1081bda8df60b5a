package app.net;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Client side of a vendor id service: call 1 with the service's own interface token answers the id string. */
class IdServiceProxy {
    private final IBinder binder;

    IdServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    String readId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(binder.getInterfaceDescriptor());
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
