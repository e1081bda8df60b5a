/** Stand-in for the Kuaishou ad SDK's KsFeedAd (not served): a loaded template feed ad. */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public interface KsFeedAd {

    void setAdInteractionListener(AdInteractionListener listener);

    /** The ad's View; the listener hears onAdShow once it is handed out. */
    View getFeedView(Context context);

    interface AdInteractionListener {

        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }
}
