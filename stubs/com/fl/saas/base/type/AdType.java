// Stand-in for YdSDK's AdType (not served): the ad types, each known by its manager class.
package com.fl.saas.base.type;

import com.fl.saas.base.manager.AdViewVideoManager;

public enum AdType {
    RewardVideo(AdViewVideoManager.class);

    private final Class<?> manager;

    AdType(Class<?> manager) {
        this.manager = manager;
    }

    public static AdType getType(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (AdType type : values()) if (type.manager == c) return type;
        }
        return null;
    }
}
