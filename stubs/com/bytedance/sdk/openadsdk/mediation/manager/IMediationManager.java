/** Stand-in for the Pangle/CSJ mediation SDK's IMediationManager (not served): got from TTAdSdk.getMediationManager(). */
package com.bytedance.sdk.openadsdk.mediation.manager;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.IMediationPreloadRequestInfo;

import java.util.List;

public interface IMediationManager {

    void preload(Activity activity, List<IMediationPreloadRequestInfo> requestInfos, int parallelNum, int requestIntervalS);
}
