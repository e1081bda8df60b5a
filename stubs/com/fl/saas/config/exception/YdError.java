// Stand-in for YdSDK's YdError (not served): an error code, type and message given to the app's listeners.
package com.fl.saas.config.exception;

public class YdError {
    private final int code;
    private final int errorType;
    private final String msg;

    public YdError(int code, String msg) {
        this(code, 0, msg);
    }

    public YdError(int code, int errorType, String msg) {
        this.code = code;
        this.errorType = errorType;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "YdError{code=" + code + ", type=" + errorType + ", msg=" + msg + "}";
    }
}
