// Stand-in for YdSDK's AdViewVideoCheckListener (not served): a reward the server verified.
package com.fl.saas.base.interfaces;

public interface AdViewVideoCheckListener {
    void onVideoCheckReward(String reqId);
}
