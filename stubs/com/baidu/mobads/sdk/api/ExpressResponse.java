/** Stand-in for the Baidu mobads SDK's ExpressResponse (not served): a loaded express (template) feed ad. */
package com.baidu.mobads.sdk.api;

import android.view.View;

public interface ExpressResponse {

    void setInteractionListener(ExpressInteractionListener listener);

    /** Renders the ad; the listener hears onAdRenderSuccess, then getExpressAdView() is the ad. */
    void render();

    View getExpressAdView();

    interface ExpressInteractionListener {

        void onAdRenderSuccess(View adView, float width, float height);

        void onAdRenderFail(View adView, String message, int code);

        void onAdExposed();

        void onAdClick();

        void onAdUnionClick();
    }
}
