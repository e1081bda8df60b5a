/** Stand-in for the Pangle/CSJ mediation SDK's IMediationAdSlot (not served): the mediation part of an AdSlot. */
package com.bytedance.sdk.openadsdk.mediation.ad;

public interface IMediationAdSlot {
}
