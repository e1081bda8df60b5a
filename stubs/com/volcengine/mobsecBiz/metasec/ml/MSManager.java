/**
 * Stand-in for Volcengine's MSManager (com.volcengine.mobsecBiz, not served): report(scene) records the scene,
 * getToken() gives a token for this app id made on the device (no risk verdict from a server).
 */
package com.volcengine.mobsecBiz.metasec.ml;

import java.util.UUID;

public class MSManager {
    private final String appId;
    private final String sessionId = UUID.randomUUID().toString().replace("-", "");
    private String lastScene = "";

    MSManager(String appId) {
        this.appId = appId;
    }

    public void report(String scene) {
        lastScene = scene == null ? "" : scene;
    }

    public String getToken() {
        return appId + "." + sessionId + (lastScene.isEmpty() ? "" : "." + lastScene);
    }
}
