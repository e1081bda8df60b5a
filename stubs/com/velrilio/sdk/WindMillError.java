/**
 * Stand-in for the ToBid/WindMill SDK's WindMillError (not served): the SDK's error enum
 * (code + message). Holds the constants the project reads.
 */
package com.velrilio.sdk;

public enum WindMillError {
    /** A load refused by the stand-in ({@link WindMillAd#setStubLoadFails(boolean)}). */
    ERROR_AD_LOAD_FAIL(600100, "ad load failed"),
    /** show() called before the ad was loaded. */
    ERROR_AD_NOT_READY(600101, "ad not ready"),
    ERROR_STRATEGY_REQUEST(600200, "strategy request error"),
    ERROR_AD_ADAPTER_LOAD(600901, "adapter load error"),
    ERROR_AD_ADAPTER_PLAY(600902, "adapter play error"),
    ERROR_CHANNEL_LOAD_AD_TIME_OUT(600903, "channel load ad time out"),
    ERROR_AD_PLACEMENT_ID_EMPTY(600904, "channel placement id is empty"),
    ERROR_AD_ADAPTER_NOT_FOUND(600905, "custom adapter class not found");

    private final int errorCode;
    private final String message;

    WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WindMillError{errorCode=" + errorCode + ", message='" + message + "'}";
    }
}
