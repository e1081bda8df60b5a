/** Stand-in for the Kuaishou ad SDK's KsLoadManager (not served): the ad loader got from KsAdSDK.getLoadManager(). */
package com.kwad.sdk.api;

import java.util.List;

public interface KsLoadManager {

    void loadFeedAd(KsScene scene, FeedAdListener listener);

    interface FeedAdListener {

        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> adList);
    }
}
