/*
 * Wraps a prebuilt express ad view and its native-advanced handler so the host SDK can treat them
 * as native ad data. The view arrives at construction. The host then sets an interaction listener
 * and calls render, which reports render success with the view's current size and resumes the
 * handler. The text getters return empty strings, and the image, image-URL and logo getters return
 * null. The bind and connect methods do nothing. destroy only drops the view, after which
 * getExpressAdView returns null and render reports nothing.
 */
package com.velrilio.mtg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mbridge.msdk.out.MBNativeAdvancedHandler;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMImage;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;

import java.util.List;

public final class ExpressNativeAd extends WMNativeAdData {
    WMNativeAdData.DislikeInteractionCallback dislikeCallback;
    /**
     * Set only through setInteractionListener, and render needs it to be non-null before it
     * reports anything.
     */
    WMNativeAdData.NativeAdInteractionListener interactionListener;
    /**
     * Supplies the AdInfo that render passes on, and the channel id returned as the network id.
     */
    WMCustomNativeAdapter adapter;
    private MBNativeAdvancedHandler handler;
    private ViewGroup expressView;

    public ExpressNativeAd(MBNativeAdvancedHandler handler, WMCustomNativeAdapter adapter,
                           ViewGroup expressView) {
        this.handler = handler;
        this.adapter = adapter;
        this.expressView = expressView;
    }

    @Override
    public final boolean isExpressAd() {
        return true;
    }

    @Override
    public final View getExpressAdView() {
        if (expressView != null) {
            if (handler != null) {
                handler.onResume();
            }
            return expressView;
        }

        return null;
    }

    @Override
    public final int getInteractionType() {
        return 0;
    }

    @Override
    public final String getIconUrl() {
        return "";
    }

    @Override
    public final String getTitle() {
        return "";
    }

    @Override
    public final String getDesc() {
        return "";
    }

    @Override
    public final String getCTAText() {
        return "";
    }

    @Override
    public final int getAdPatternType() {
        return 0;
    }

    @Override
    public final void bindMediaView(Context context, ViewGroup adMediaView) {
    }

    @Override
    public final boolean isNativeDrawAd() {
        return false;
    }

    @Override
    public final void render() {
        // All three must be set, so a render call made before setInteractionListener reports
        // nothing and does not resume the handler.
        if (expressView != null && interactionListener != null && adapter != null) {
            AdInfo adInfo = adapter.getAdInFo(this);
            // Width and height are read at this moment, so a view that has not been laid out yet
            // reports 0 by 0.
            interactionListener.onADRenderSuccess(adInfo, expressView,
                    expressView.getWidth(), expressView.getHeight());
            if (handler != null) {
                handler.onResume();
            }
        }
    }

    @Override
    public final void bindViewForInteraction(Context context, View nativeInteractionView, List<View>
            clickableViews, List<View> creativeViews, View adLogoView) {
    }

    @Override
    public final void bindImageViews(Context context, List<ImageView> imageContainers, int index) {

    }

    @Override
    public final void setInteractionListener(NativeAdInteractionListener nativeAdInteractionListener) {
        // A null argument is ignored, so an earlier listener stays in place and cannot be cleared
        // through this method.
        if (nativeAdInteractionListener != null) {
            this.interactionListener = nativeAdInteractionListener;
        }
    }

    @Override
    public final void setDislikeInteractionCallback(Activity activity,
                                                    DislikeInteractionCallback dislikeInteractionCallback) {
        // As with the interaction listener, null keeps any callback already stored.
        if (dislikeInteractionCallback != null) {
            this.dislikeCallback = dislikeInteractionCallback;
        }
    }

    @Override
    public final void setDownloadListener(AppDownloadListener appDownloadListener) {

    }

    @Override
    public final void connectAdToView(Activity context, WMNativeAdContainer viewContainer,
                                      WMNativeAdRender wmNativeAdRender) {
    }

    @Override
    public final void destroy() {
        // Only the view reference is dropped; the handler is kept, so getOriginNativeAdData still
        // returns it after destroy.
        if (expressView != null) {
            expressView = null;
        }
    }

    @Override
    public final int getNetworkId() {
        // Without an adapter the network id falls back to 0.
        if (adapter != null) {
            return adapter.getChannelId();
        }
        return 0;
    }

    @Override
    public final List<String> getImageUrlList() {
        return null;
    }

    @Override
    public final List<WMImage> getImageList() {
        return null;
    }

    @Override
    public final Bitmap getAdLogo() {
        return null;
    }

    @Override
    public final Object getOriginNativeAdData() {
        // Returns the underlying handler itself rather than any copied ad data.
        return handler;
    }

    @Override
    public final void setMediaListener(NativeADMediaListener nativeADMediaListener) {

    }
}
