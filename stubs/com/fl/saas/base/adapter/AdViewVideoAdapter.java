// Stand-in for YdSDK's AdViewVideoAdapter (not served): the base of each ad network's reward-video adapter. It keeps
// what the loader binds (source, context, manager, listener) and reports "prepared" when the manager selects it; the
// network's adapter loads (then calls onSuccess / onFailed) and shows (then calls the listener).
package com.fl.saas.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.interfaces.AdViewVideoListener;
import com.fl.saas.base.manager.loader.AdViewManager;
import com.fl.saas.common.saas.bean.AdSource;

public abstract class AdViewVideoAdapter extends AdViewAdapter implements AdapterAPI {
    private AdSource adSource;
    protected Context context;
    protected AdViewVideoListener listener;

    public abstract boolean isVideoReady();

    public abstract void showVideoAd(Activity activity);

    public void showVideoAd() {
        showVideoAd(context instanceof Activity ? (Activity) context : null);
    }

    @Override
    public void biddingRestAdSource(AdSource adSource) {
        super.biddingRestAdSource(adSource);
        this.adSource = adSource;
    }

    @Override
    public AdSource getAdSource() {
        return adSource;
    }

    @Override
    public AdapterAPI setContext(Context context) {
        this.context = context;
        return this;
    }

    @Override
    public AdapterAPI setAdAdapter(AdViewManager manager) {
        setAdViewManager(manager);
        return this;
    }

    @Override
    public AdapterAPI setListener(Object listener) {
        this.listener = (AdViewVideoListener) listener;
        return this;
    }

    @Override
    public void clearCache() {
        // nothing is held for the cache beyond what the new binding replaces
    }

    @Override
    public void onSelected() {
        if (listener != null) listener.onVideoPrepared();
    }
}
