// Stand-in for YdSDK's CommConstant (not served): the SDK's log tag for a class.
package com.fl.saas.common.util;

public class CommConstant {
    public static String getClassTag(Class<?> cls) {
        return "YdSDK-" + cls.getSimpleName();
    }
}
