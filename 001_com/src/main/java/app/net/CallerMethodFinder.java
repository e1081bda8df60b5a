package app.net;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

final class CallerMethodFinder extends CallDispatcher.CallHandler {
    CallerMethodFinder() {
    }

    @Override // app.net.CallDispatcher.CallHandler
    protected Object handleCall(int intArg, long longArg, String stringArg, Object payload) throws Throwable {
        Throwable thLastError = ThreadErrorStore.get().lastError();
        if (thLastError == null) {
            return null;
        }
        StackTraceElement[] stackTrace = thLastError.getStackTrace();
        if (stackTrace.length < 4) {
            return null;
        }
        // Collects the declared methods matching the callers in stack frames 1 to 3
        ArrayList arrayList = new ArrayList();
        for (int i4 = 1; i4 < 4; i4++) {
            StackTraceElement stackTraceElement = stackTrace[i4];
            if (stackTraceElement != null && !TextUtils.isEmpty(stackTraceElement.getClassName())) {
                Class<?> cls = Class.forName(stackTrace[i4].getClassName());
                ThreadErrorStore threadErrorStore = ThreadErrorStore.get();
                String methodName = stackTrace[i4].getMethodName();
                if (threadErrorStore == null) {
                    throw null;
                }
                ArrayList arrayList2 = new ArrayList();
                if (!TextUtils.isEmpty(methodName)) {
                    for (Method method : cls.getDeclaredMethods()) {
                        if (method != null && method.getName().equals(methodName)) {
                            arrayList2.add(method);
                        }
                    }
                }
                arrayList.addAll(arrayList2);
            }
        }
        return arrayList;
    }
}
