// Stand-in for YdSDK's AdViewListener (not served): what every ad type's listener gets.
package com.fl.saas.base.interfaces;

import com.fl.saas.config.exception.YdError;

public interface AdViewListener {
    void onAdFailed(YdError error);
}
