/**
 * Stand-in for the ToBid/WindMill SDK's BaseAdapter (not served): base of the network adapters the SDK
 * core loads by class name. The core hands it the strategy (an AdConfig) and a listener; the adapter's
 * call*() methods report to that listener as named events ("loadSuccess", "loadFail", "bidPrice",
 * "show", "click", "close", "reward", "complete", "initSuccess", "win", "loss").
 */
package com.velrilio.sdk.custom;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.cache.AdConfig;
import com.velrilio.sdk.models.BidPrice;

import java.util.Map;

public abstract class BaseAdapter {

    public interface AdapterListener {
        void onAdapterEvent(BaseAdapter adapter, String event, Object data);
    }

    private AdConfig config;
    private AdapterListener listener;

    /** Called by the SDK core before it loads the adapter. */
    public void setup(AdConfig config, AdapterListener listener) {
        this.config = config;
        this.listener = listener;
    }

    public AdConfig getAdConfig() {
        return config;
    }

    /** -1: no bidding; with hb on, the strategy's bid type: 0 server bidding (hb response), 1 client bidding. */
    public int getBiddingType() {
        return config != null && config.getHb() == 1 ? config.getBidType() : -1;
    }

    public int getChannelId() {
        return config == null ? 0 : config.getChannelId();
    }

    public String getHbResponseStr() {
        return config == null || config.getHbResponse() == null ? null : config.getHbResponse().getResponseStr();
    }

    protected final void event(String name, Object data) {
        if (listener != null) {
            listener.onAdapterEvent(this, name, data);
        }
    }

    public void callLoadSuccess() {
        event("loadSuccess", null);
    }

    public void callLoadFail(WMAdapterError error) {
        event("loadFail", error);
    }

    public void callLoadBiddingSuccess(BidPrice price) {
        event("bidPrice", price);
    }

    /** The core tells a client-bidding adapter whether it won, and the highest price. */
    public void notifyBiddingResult(boolean win, String biggestPrice, Map<String, Object> extra) {
        event(win ? "win" : "loss", biggestPrice);
    }
}
