/** Stand-in for the Pangle/CSJ mediation SDK's IMediationPreloadRequestInfo (not served): one preload request. */
package com.bytedance.sdk.openadsdk.mediation;

public interface IMediationPreloadRequestInfo {
}
