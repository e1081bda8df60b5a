/** Stand-in for the DJX SDK's unlock ad mode (not served). */
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockAdMode {
    /** The host app shows its own reward ad through IDJXDramaUnlockListener.showCustomAd. */
    MODE_SPECIFIC
}
