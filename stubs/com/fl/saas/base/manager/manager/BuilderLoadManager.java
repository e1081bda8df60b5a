// Stand-in for YdSDK's BuilderLoadManager (not served): the base of the per-type ad managers. It is its own
// BaseLoader and ManagerLoader: it keeps the request's context and proxy listener, binds adapters to them, and makes
// a source's adapter from the adapter class registered for its ad type and advertiser id (registerAdapter).
package com.fl.saas.base.manager.manager;

import android.content.Context;

import com.fl.saas.base.adapter.AdViewAdapter;
import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.base.builder.InnerVideoBuilder;
import com.fl.saas.base.interfaces.AdViewListener;
import com.fl.saas.base.manager.api.ManagerLoader;
import com.fl.saas.base.manager.loader.BaseLoader;
import com.fl.saas.base.type.AdType;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.common.util.feature.Optional;
import com.fl.saas.config.exception.YdError;

import java.util.HashMap;
import java.util.Map;

public abstract class BuilderLoadManager<B extends InnerVideoBuilder<?>, A extends AdapterAPI, L extends AdViewListener>
        extends BaseLoader<A> implements ManagerLoader<A> {
    private static final Map<String, Class<? extends AdapterAPI>> ADAPTERS = new HashMap<>();
    private final AdType type;
    private Context context;
    private L listener;

    protected BuilderLoadManager(AdType type) {
        super(null);
        mLoader = this;
        this.type = type;
    }

    public static void registerAdapter(AdType type, int advId, Class<? extends AdapterAPI> adapter) {
        ADAPTERS.put(type + "/" + advId, adapter);
    }

    protected abstract L initProxyEventListener(B builder);

    public void request(B builder) {
        context = builder.getContext();
        listener = initProxyEventListener(builder);
        request(builder.getKey());
    }

    @Override
    public Optional<Context> getContextOpt() {
        return Optional.ofNullable(context);
    }

    @Override
    public AdapterAPI bindAdapter(AdapterAPI adapter) {
        return adapter.setListener(listener);
    }

    @Override
    public boolean isFailedCallBack() {
        return listener != null;
    }

    @Override
    public void onAdFailed(YdError error) {
        if (listener != null) listener.onAdFailed(error);
    }

    @Override
    public void onLoadFailed(YdError error) {
        onAdFailed(error);
    }

    @Override
    public void generateAdapter(AdSource source) {
        Class<? extends AdapterAPI> cls = ADAPTERS.get(type + "/" + source.mAdv_id);
        if (cls == null) throw new IllegalStateException("no " + type + " adapter for advertiser " + source.mAdv_id);
        try {
            AdapterAPI adapter = cls.getDeclaredConstructor().newInstance();
            ((AdViewAdapter) adapter).biddingRestAdSource(source);
            loadAdapter(adapter);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void handleSDKBidAd(AdSource source, Object material) {
        generateAdapter(source);
    }
}
