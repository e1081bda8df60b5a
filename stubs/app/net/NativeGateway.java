/**
 * Stand-in for app.net's native gateway (the device-id/security SDK's native library, which can't be had).
 * Call 16777217 decodes a string from its byte payload (UTF-8); every other call records the Java stack
 * of the caller (ThreadErrorStore) and goes to the Java handler registered for its id (CallDispatcher).
 */
package app.net;

import java.nio.charset.StandardCharsets;

final class NativeGateway {
    static Object invoke(int id, int intArg, long longArg, String stringArg, Object payload) {
        if (id == 16777217) {
            return new String((byte[]) payload, StandardCharsets.UTF_8);
        }
        ThreadErrorStore.get().record(new Throwable());
        return CallDispatcher.dispatch(id, intArg, longArg, stringArg, payload);
    }
}
