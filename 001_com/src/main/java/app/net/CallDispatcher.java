/*
 * Routes calls keyed by an integer id. The invoke methods forward to NativeGateway.invoke and fill
 * unused arguments with 0, 0L or null. registerHandler stores one CallHandler per id in a static
 * SparseArray. dispatch looks up that handler and runs it, so a handler must be registered before
 * its id is dispatched.
 */
package app.net;

import android.util.SparseArray;

public final class CallDispatcher {
    /**
     * Shared by every caller in the process; SparseArray does no locking of its own.
     */
    private static final SparseArray<CallHandler> handlers = new SparseArray<>();

    public static abstract class CallHandler {
        protected Object handleCall(int intArg, long longArg, String stringArg, Object payload) throws Throwable {
            return null;
        }

        /**
         * The base handle drops the id and passes the other arguments to handleCall, which returns
         * null unless a subclass overrides it.
         */
        public Object handle(int id, int intArg, long longArg, String stringArg, Object payload) throws Throwable {
            return handleCall(intArg, longArg, stringArg, payload);
        }
    }

    public static Object invokeById(int id) {
        return NativeGateway.invoke(id, 0, 0L, null, null);
    }

    public static Object invokeByIdWithArg(int id, String stringArg) {
        return NativeGateway.invoke(id, 0, 0L, stringArg, null);
    }

    public static Object invokeRaw(int id, int intArg, long longArg, String stringArg, Object payload) {
        return NativeGateway.invoke(id, intArg, longArg, stringArg, payload);
    }

    public static void registerHandler(int id, CallHandler handler) {
        CallHandler registered = handlers.get(id);
        if (registered == null) {
            handlers.put(id, handler);
            return;
        }
        // Registering an id a second time throws instead of replacing; the message format comes
        // from NativeGateway and is filled with the existing handler's toString.
        throw new RuntimeException(String.format((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}), registered.toString()));
    }

    public static Object dispatch(int id, int intArg, long longArg, String stringArg, Object payload) {
        CallHandler handler = handlers.get(id);
        if (handler == null) {
            // An id with no registered handler fails at once, with the id formatted into the
            // message.
            throw new RuntimeException(String.format((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}), Integer.valueOf(id)));
        }
        try {
            return handler.handle(id, intArg, longArg, stringArg, payload);
        } catch (Throwable th) {
            // Any Throwable from the handler, checked ones included, is wrapped, so callers of
            // dispatch need not declare exceptions.
            throw new RuntimeException(th);
        }
    }
}
