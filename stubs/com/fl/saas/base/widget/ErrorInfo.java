// Stand-in for YdSDK's ErrorInfo (not served): an adapter's load error.
package com.fl.saas.base.widget;

public class ErrorInfo {
    public final int code;
    public final int errorType;
    public final String msg;

    public ErrorInfo(int code, int errorType, String msg) {
        this.code = code;
        this.errorType = errorType;
        this.msg = msg;
    }
}
