/** Stand-in for the DJX SDK's obfuscated base of network responses (proguard.al.a, not served), extended by the app's proguard/h files. */
package com.bytedance.sdk.djx.proguard.al;

public class a<T> {
    private T data;

    /** The response payload (null until the SDK fills it). */
    public T d() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
