/** Stand-in for the DJX SDK's unlock method (not served). */
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockMethod {
    /** Unlock after a reward ad (the SDK asks the host for it via showCustomAd). */
    METHOD_AD,
    /** Unlock because the user is a paying member: no ad. */
    METHOD_PAY_MEMBER
}
