/** Stand-in for the Pangle/CSJ mediation SDK's MediationSplashRequestInfo (not served): the fallback splash network (subclassed by the app). */
package com.bytedance.sdk.openadsdk.mediation.ad;

public abstract class MediationSplashRequestInfo {

    public MediationSplashRequestInfo(String adnName, String adnSlotId, String appId, String appKey) {
    }
}
