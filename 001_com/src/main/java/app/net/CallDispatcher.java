package app.net;

import android.util.SparseArray;

public final class CallDispatcher {
    private static final SparseArray<Handler2> handlers = new SparseArray<>();

    public static abstract class Handler2 {
        protected Object handleCall(int i2, long j2, String str, Object obj) throws Throwable {
            return null;
        }

        public Object handle(int i2, int i3, long j2, String str, Object obj) throws Throwable {
            return handleCall(i3, j2, str, obj);
        }
    }

    public static Object invokeById(int i2) {
        return NativeGateway.invoke(i2, 0, 0L, null, null);
    }

    public static Object invokeByIdWithArg(int i2, String str) {
        return NativeGateway.invoke(i2, 0, 0L, str, null);
    }

    public static Object invokeRaw(int i2, int i3, long j2, String str, Object obj) {
        return NativeGateway.invoke(i2, i3, j2, str, obj);
    }

    public static void registerHandler(int i2, Handler2 handler2) {
        Handler2 handler22 = handlers.get(i2);
        if (handler22 == null) {
            handlers.put(i2, handler2);
            return;
        }
        throw new RuntimeException(String.format((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}), handler22.toString()));
    }

    public static Object dispatch(int i2, int i3, long j2, String str, Object obj) {
        Handler2 handler2 = handlers.get(i2);
        if (handler2 == null) {
            throw new RuntimeException(String.format((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}), Integer.valueOf(i2)));
        }
        try {
            return handler2.handle(i2, i3, j2, str, obj);
        } catch (Throwable th) {
            throw new RuntimeException(th);
        }
    }
}
