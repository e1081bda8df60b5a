/*
 * Handler that gets WifiManager from a system service named by a gateway string and takes the
 * current connection info. It calls a no-argument declared method on that info, whose name is
 * decoded through StringCodec, with access forced on. It returns the method's int result as
 * trimmed text. If any step fails or the value is empty, it returns a string from NativeGateway
 * instead.
 */
package app.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

final class WifiIdHandler extends CallDispatcher.CallHandler {
    WifiIdHandler() {
    }

    @Override // app.net.CallDispatcher.CallHandler
    protected Object handleCall(int intArg, long longArg, String stringArg, Object payload) throws Throwable {
        Context context = AppContextHolder.get().getContext();
        String value = null;
        try {
            WifiInfo connectionInfo = ((WifiManager) context.getApplicationContext().getSystemService((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}))).getConnectionInfo();
            Method declaredMethod = connectionInfo.getClass().getDeclaredMethod(new String(StringCodec.decode((String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{}))));
            // Forcing access lets the call reach a declared method that is not public.
            declaredMethod.setAccessible(true);
            // The cast requires the method to return an int; any other type throws, the error is
            // caught, and value stays null.
            value = String.valueOf(((Integer) declaredMethod.invoke(connectionInfo)).intValue());
        } catch (Throwable th) {
        }
        // Null or empty values from a failed lookup get the gateway default instead of an empty
        // result.
        if (TextUtils.isEmpty(value)) {
            return (String) NativeGateway.invoke(16777217, 0, 0L, "", new byte[]{});
        }
        return value.trim();
    }
}
