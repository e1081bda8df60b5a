// Stand-in for YdSDK's InnerVideoBuilder (not served): a reward-video request's settings.
package com.fl.saas.base.base.builder;

import android.content.Context;

import com.fl.saas.base.interfaces.AdViewVideoCheckListener;
import com.fl.saas.base.interfaces.AdViewVideoListener;

public class InnerVideoBuilder<B> {
    private final Context context;
    private String key;
    private String userId;
    private String customData;
    private AdViewVideoListener eventListener;
    private AdViewVideoCheckListener checkListener;

    public InnerVideoBuilder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getKey() {
        return key;
    }

    public InnerVideoBuilder<B> setKey(String key) {
        this.key = key;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public InnerVideoBuilder<B> setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getCustomData() {
        return customData;
    }

    public InnerVideoBuilder<B> setCustomData(String customData) {
        this.customData = customData;
        return this;
    }

    public AdViewVideoListener getEventListener() {
        return eventListener;
    }

    public InnerVideoBuilder<B> setEventListener(AdViewVideoListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public AdViewVideoCheckListener getCheckListener() {
        return checkListener;
    }

    public InnerVideoBuilder<B> setCheckListener(AdViewVideoCheckListener checkListener) {
        this.checkListener = checkListener;
        return this;
    }
}
