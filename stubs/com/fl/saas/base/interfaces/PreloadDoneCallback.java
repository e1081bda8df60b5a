// Stand-in for YdSDK's PreloadDoneCallback (not served): a preload finished (cached or not filled).
package com.fl.saas.base.interfaces;

public interface PreloadDoneCallback {
    void onDone();
}
