/**
 * Stand-in for the ToBid/WindMill SDK's WMNativeAdData (not served): one loaded native ad.
 * Express ads are shown with render() (the view comes in onADRenderSuccess); self-rendered ones with
 * connectAdToView(activity, container, render). Holds the members the project calls; network
 * adapters extend it (the members below setDownloadListener have plain defaults for the ads that
 * have no such part).
 */
package com.velrilio.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.List;

public abstract class WMNativeAdData {

    public abstract boolean isExpressAd();

    /** 1 = the ad downloads an app (see {@link AppDownloadListener}). */
    public abstract int getInteractionType();

    public abstract String getTitle();

    public abstract String getDesc();

    public abstract String getIconUrl();

    public abstract String getCTAText();

    public abstract int getAdPatternType();

    public abstract void render();

    public abstract void connectAdToView(Activity activity, WMNativeAdContainer container, WMNativeAdRender render);

    public abstract void bindViewForInteraction(Context context, View view, List<View> clickableViews,
                                                List<View> creativeViews, View disLikeView);

    public abstract void bindMediaView(Context context, ViewGroup mediaLayout);

    public abstract void setInteractionListener(NativeAdInteractionListener listener);

    public abstract void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback);

    public abstract void setDownloadListener(AppDownloadListener listener);

    public void setMediaListener(NativeADMediaListener listener) {
    }

    public void setVideoMute(boolean mute) {
    }

    public void bindImageViews(Context context, List<ImageView> imageViews, int width) {
    }

    public View getExpressAdView() {
        return null;
    }

    public boolean isNativeDrawAd() {
        return false;
    }

    public List<String> getImageUrlList() {
        return null;
    }

    public List<WMImage> getImageList() {
        return null;
    }

    public View getAdChoice() {
        return null;
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public int getNetworkId() {
        return 0;
    }

    /** The network's own ad object. */
    public Object getOriginNativeAdData() {
        return null;
    }

    public void destroy() {
    }

    public interface NativeADMediaListener {

        void onVideoStart();

        void onVideoCompleted();
    }

    public interface NativeAdInteractionListener {

        void onADExposed(AdInfo adInfo);

        void onADClicked(AdInfo adInfo);

        void onADRenderSuccess(AdInfo adInfo, View view, float width, float height);

        void onADError(AdInfo adInfo, WindMillError error);
    }

    public interface DislikeInteractionCallback {

        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    public interface AppDownloadListener {

        void onIdle();

        void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadFinished(long totalBytes, String fileName, String appName);

        void onInstalled(String fileName, String appName);
    }
}
