/*
 * Handler that takes the last error ThreadErrorStore holds for the current thread and resolves
 * stack frames 1 to 3 of that error to reflected methods. For each frame it loads the class by
 * name and collects every declared method with the frame's method name. It returns the combined
 * list, or null when there is no stored error or the trace has fewer than four frames.
 */
package app.net;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

final class CallerMethodFinder extends CallDispatcher.CallHandler {
    CallerMethodFinder() {
    }

    @Override // app.net.CallDispatcher.CallHandler
    protected Object handleCall(int intArg, long longArg, String stringArg, Object payload) throws Throwable {
        Throwable lastError = ThreadErrorStore.get().lastError();
        if (lastError == null) {
            return null;
        }
        StackTraceElement[] stackTrace = lastError.getStackTrace();
        // The loop reads indexes 1 to 3, so a trace with fewer than four frames would overrun the
        // array.
        if (stackTrace.length < 4) {
            return null;
        }
        // Collects the declared methods matching the callers in stack frames 1 to 3
        ArrayList callerMethods = new ArrayList();
        for (int i = 1; i < 4; i++) {
            StackTraceElement frame = stackTrace[i];
            if (frame != null && !TextUtils.isEmpty(frame.getClassName())) {
                // If the class cannot be loaded, Class.forName throws out of handleCall, and
                // dispatch wraps the error.
                Class<?> cls = Class.forName(frame.getClassName());
                String methodName = frame.getMethodName();
                ArrayList sameNamed = new ArrayList();
                if (!TextUtils.isEmpty(methodName)) {
                    // A name alone cannot tell overloads apart, so every declared method with that
                    // name is added; getDeclaredMethods lists only the class's own methods, not
                    // inherited ones.
                    for (Method method : cls.getDeclaredMethods()) {
                        if (method != null && method.getName().equals(methodName)) {
                            sameNamed.add(method);
                        }
                    }
                }
                callerMethods.addAll(sameNamed);
            }
        }
        return callerMethods;
    }
}
