/**
 * Part of the Octopus stand-in (com.octopus.ad, not served): what its ad classes share. No network:
 * loadAd() fills the ad (or fails with {@link #NO_FILL} when
 * {@link com.velrilio.sdk.WindMillAd#setStubLoadFails(boolean)}); a filled ad has no bid price (0);
 * win / loss notices are logged under the tag "octopus". Callbacks are posted on the main Looper.
 */
package com.octopus.ad;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velrilio.sdk.WindMillAd;

abstract class OctopusAd {

    static final String TAG = "octopus";
    static final int NO_FILL = 40001;
    final Handler main = new Handler(Looper.getMainLooper());
    final String placementId;
    boolean loaded;

    OctopusAd(String placementId) {
        this.placementId = placementId;
    }

    abstract void onLoaded();

    abstract void onFailed(int code);

    public void loadAd() {
        final boolean fails = WindMillAd.isStubLoadFails();
        main.post(() -> {
            loaded = !fails;
            if (fails) onFailed(NO_FILL);
            else onLoaded();
        });
    }

    public void openAdInNativeBrowser(boolean nativeBrowser) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The bid price in cents; -1 before a fill. */
    public int getPrice() {
        return loaded ? 0 : -1;
    }

    public void sendWinNotice(int price) {
        Log.d(TAG, "win notice " + placementId + " price=" + price);
    }

    public void sendLossNotice(int price, String reason, String winBidder) {
        Log.d(TAG, "loss notice " + placementId + " price=" + price + " reason=" + reason + " winner=" + winBidder);
    }
}
