/*
 * Wraps one loaded MBridge Campaign as a WMNativeAdData, so the mediation layer can read its text
 * and image fields and bind it into views. The getters read straight from the campaign and fall
 * back to empty values once destroy has cleared it. bindMediaView builds a media view whose
 * listener relays video and click events to the stored listeners and ad callback.
 * bindViewForInteraction registers click views with whichever native handler the bid type selects.
 * connectAdToView stores a weak Activity reference that getAdChoice later reads, so it must run
 * before getAdChoice.
 */
package com.velrilio.mtg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mbridge.msdk.nativex.view.MBMediaView;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.OnMBMediaViewListenerPlus;
import com.mbridge.msdk.widget.MBAdChoice;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.natives.WMImage;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NativeCampaignAd extends WMNativeAdData {

    /**
     * Set only by connectAdToView and read by getAdChoice; held weakly so this ad does not keep
     * the Activity reachable.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Created by bindMediaView; until then setVideoMute and destroy skip it.
     */
    private MBMediaView mediaView;
    private DislikeInteractionCallback dislikeCallback;
    private NativeAdInteractionListener interactionListener;
    private NativeADMediaListener mediaListener;
    /**
     * Holds either an MBNativeHandler or an MBBidNativeHandler, as bidType decides; kept as Object
     * and cast only at registration.
     */
    private Object nativeHandler;
    private Campaign campaign;
    private Map<String, Object> extras;
    private NativeAdapter.NativeAdCallback callback;
    private int networkId;
    private int bidType;
    /**
     * The ad itself, passed to the ad callback from inside the anonymous media listener, where
     * this would mean the listener.
     */
    private WMNativeAdData self = this;

    public NativeCampaignAd(Object handler, Campaign campaign, Map<String,
            Object> extras, NativeAdapter.NativeAdCallback callback, int networkId, int bidType) {
        this.nativeHandler = handler;
        this.campaign = campaign;
        this.extras = extras;
        this.callback = callback;
        this.networkId = networkId;
        this.bidType = bidType;
    }

    /**
     * Relays an exposure to the interaction listener with a null argument; it is a no-op until
     * setInteractionListener has stored one.
     */
    public final void notifyExposed() {
        if (interactionListener != null) {
            interactionListener.onADExposed(null);
        }
    }

    /**
     * Called by the media view's click handler after it has already notified the ad callback.
     */
    public final void notifyClicked() {
        if (interactionListener != null) {
            interactionListener.onADClicked(null);
        }
    }

    @Override
    public final boolean isExpressAd() {
        return false;
    }

    @Override
    public final View getExpressAdView() {
        return null;
    }

    /**
     * Sound-on is the inverse of mute, so true turns the sound off; before bindMediaView there is
     * no view and nothing happens.
     */
    @Override
    public final void setVideoMute(boolean mute) {
        if (mediaView != null){
            mediaView.setVideoSoundOnOff(!mute);
        }
    }

    @Override
    public final int getInteractionType() {
        return 0;
    }

    /**
     * The text getters return the campaign's fields, or an empty string once the campaign is null;
     * the CTA getter falls back to a fixed label instead.
     */
    @Override
    public final String getIconUrl() {
        if (campaign != null) {
            return campaign.getIconUrl();
        }
        return "";
    }

    @Override
    public final String getTitle() {
        if (campaign != null) {
            return campaign.getAppName();
        }
        return "";
    }

    @Override
    public final String getDesc() {
        if (campaign != null) {
            return campaign.getAppDesc();
        }
        return "";
    }

    @Override
    public final String getCTAText() {
        if (campaign != null) {
            return campaign.getAdCall();
        }
        return "获取详情";
    }

    @Override
    public final int getAdPatternType() {
        return 4;
    }

    /**
     * Does nothing unless both a campaign and a target group exist. Each call builds a fresh media
     * view and replaces whatever the target held.
     */
    @Override
    public final void bindMediaView(Context context, ViewGroup adMediaView) {
        if (campaign != null && adMediaView != null) {
            mediaView = new MBMediaView(context);
            mediaView.setProgressVisibility(true);
            mediaView.setSoundIndicatorVisibility(true);
            if (extras != null) {
                // An autoPlayMuted value of "1" turns the sound off and "0" turns it on, while any
                // other value leaves the view's default. The value is cast to CharSequence for the
                // emptiness test, so a String is expected here.
                Object muted = extras.get("autoPlayMuted");
                if (!TextUtils.isEmpty((CharSequence) muted)) {
                    if (muted.equals("1")) {
                        mediaView.setVideoSoundOnOff(false);
                    } else if (muted.equals("0")) {
                        mediaView.setVideoSoundOnOff(true);
                    }
                }
            }

            mediaView.setFullScreenViewBackgroundColor(0xFFCD5C5C);
            mediaView.setFollowActivityOrientation(false);

            // Redirection and fullscreen events are only logged; video start and completion go to
            // the media listener when one is set.
            mediaView.setOnMediaViewListener(new OnMBMediaViewListenerPlus() {
                @Override
                public final void onRedirectionFailed(Campaign ad, String s) {
                    WMLogUtil.d(WMLogUtil.TAG, "onRedirectionFailed");
                }

                @Override
                public final void onEnterFullscreen() {
                    WMLogUtil.d(WMLogUtil.TAG, "onEnterFullscreen");
                }

                @Override
                public final void onExitFullscreen() {
                    WMLogUtil.d(WMLogUtil.TAG, "onExitFullscreen");
                }

                @Override
                public final void onStartRedirection(Campaign ad, String s) {
                    WMLogUtil.d(WMLogUtil.TAG, "onStartRedirection");
                }

                @Override
                public final void onFinishRedirection(Campaign ad, String s) {
                    WMLogUtil.d(WMLogUtil.TAG, "onFinishRedirection");
                }

                @Override
                public final void onVideoStart() {
                    WMLogUtil.d(WMLogUtil.TAG, "onVideoStart");
                    if (mediaListener != null) {
                        mediaListener.onVideoStart();
                    }
                }

                @Override
                public final void onVideoComplete() {
                    WMLogUtil.d(WMLogUtil.TAG, "onVideoCompleted: ");
                    if (mediaListener != null) {
                        mediaListener.onVideoCompleted();
                    }
                }

                @Override
                public final void onVideoAdClicked(Campaign campaign) {
                    // A click goes first to the ad callback with this ad, then to the interaction
                    // listener through notifyClicked.
                    WMLogUtil.d(WMLogUtil.TAG, "onVideoAdClicked id:" + campaign.getId());
                    if (callback != null) {
                        callback.onADClicked(self);
                    }
                    notifyClicked();
                }
            });
            mediaView.setNativeAd(campaign);
            mediaView.setIsAllowFullScreen(true);// Allow full screen
            mediaView.setAllowVideoRefresh(true);
            mediaView.setAllowLoopPlay(true);
            mediaView.setAllowScreenChange(false);
            // A newly built view has no layout params until it is added to a parent, so the
            // full-width, wrap-height fallback is what applies here.
            ViewGroup.LayoutParams viewLp = mediaView.getLayoutParams();
            if (viewLp == null) {
                viewLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // The media view sits in its own RelativeLayout before going into the caller's group;
            // removeAllViews on the new layout has nothing to remove.
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.removeAllViews();
            relativeLayout.addView(mediaView, viewLp);

            // Clearing the target first stops repeated binds from stacking media views.
            adMediaView.removeAllViews();
            adMediaView.addView(relativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.
                    LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    @Override
    public final boolean isNativeDrawAd() {
        return false;
    }

    @Override
    public final void render() {

    }

    @Override
    public final void bindViewForInteraction(Context context, View nativeInteractionView,
                                             List<View> clickableViews, List<View> creativeViews,
                                             View adLogoView) {

        // Clickable and creative views, either of which may be null, are merged into one list and
        // registered with the campaign on the root view.
        if (campaign != null && nativeHandler != null) {
            List<View> clickViews = new ArrayList<>();
            if (clickableViews != null) clickViews.addAll(clickableViews);
            if (creativeViews != null) clickViews.addAll(creativeViews);
            // A bidType of -1 selects MBNativeHandler and any other value selects
            // MBBidNativeHandler. The stored handler must be of the matching type, or the cast
            // throws ClassCastException.
            if (bidType == -1) {
                MBNativeHandler nativeHandler = (MBNativeHandler) this.nativeHandler;
                nativeHandler.registerView(nativeInteractionView, clickViews, campaign);
            } else {
                MBBidNativeHandler nativeHandler = (MBBidNativeHandler) this.nativeHandler;
                nativeHandler.registerView(nativeInteractionView, clickViews, campaign);
            }
        }

        // When a dislike callback is set, a click on the logo view reports to it with the fixed
        // arguments 0, "mtg" and true.
        if (adLogoView != null) {
            adLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dislikeCallback != null) {
                        dislikeCallback.onSelected(0, "mtg", true);
                    }
                }
            });
        }
    }

    @Override
    public final void bindImageViews(Context context, List<ImageView> imageContainers, int index) {

    }

    /**
     * A null argument is ignored, so this cannot clear a listener; only destroy clears it.
     */
    @Override
    public final void setInteractionListener(NativeAdInteractionListener nativeAdInteractionListener) {
        if (nativeAdInteractionListener != null) {
            interactionListener = nativeAdInteractionListener;
        }
    }

    /**
     * A null callback leaves any earlier one in place; the Activity argument is not used.
     */
    @Override
    public final void setDislikeInteractionCallback(Activity activity,
                                                    DislikeInteractionCallback dislikeInteractionCallback) {
        if (dislikeInteractionCallback != null) {
            this.dislikeCallback = dislikeInteractionCallback;
        }
    }

    @Override
    public final void setDownloadListener(AppDownloadListener appDownloadListener) {

    }

    /**
     * The renderer creates a view for this ad's pattern type and fills it from this ad, and that
     * view then replaces the container's contents. Without a renderer, only the Activity reference
     * is stored.
     */
    @Override
    public final void connectAdToView(Activity activity, WMNativeAdContainer viewContainer,
                                      WMNativeAdRender renderer) {
        this.activityRef = new WeakReference<>(activity);

        if (renderer != null) {
            View adView = renderer.createView(activity, getAdPatternType());

            renderer.renderAdView(adView, this);

            if (viewContainer != null) {
                viewContainer.removeAllViews();
                viewContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.
                        MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Releases the media view through its own destory method and drops the campaign and
     * interaction listener. Afterwards the text getters return empty values and the image lists
     * return null, while the dislike callback, media listener and handler are kept.
     */
    @Override
    public final void destroy() {
        if (campaign != null) {
            campaign = null;
        }

        if (mediaView != null) {
            mediaView.destory();
            mediaView = null;
        }
        if (interactionListener != null) {
            interactionListener = null;
        }
    }

    @Override
    public final int getNetworkId() {
        return networkId;
    }

    /**
     * Holds at most one URL, the campaign's main image, and is empty when that URL is empty; it
     * returns null only once the campaign is gone.
     */
    @Override
    public final List<String> getImageUrlList() {
        if (campaign != null) {
            List<String> urlList = new ArrayList<>();
            if (!TextUtils.isEmpty(campaign.getImageUrl())) {
                urlList.add(campaign.getImageUrl());
            }
            return urlList;
        }
        return null;
    }

    @Override
    public final List<WMImage> getImageList() {
        if (campaign != null) {
            List<WMImage> images = new ArrayList<>();
            if (!TextUtils.isEmpty(campaign.getImageUrl())) {
                // Reports zero width and height and always reports itself valid; the URL is read
                // from the campaign on each call rather than captured.
                WMImage image = new WMImage() {
                    @Override
                    public final int getWidth() {
                        return 0;
                    }

                    @Override
                    public final int getHeight() {
                        return 0;
                    }

                    @Override
                    public final String getImageUrl() {
                        return campaign.getImageUrl();
                    }

                    @Override
                    public final boolean isValid() {
                        return true;
                    }
                };
                images.add(image);
            }

            return images;
        }
        return null;
    }

    @Override
    public final Bitmap getAdLogo() {
        return null;
    }

    /**
     * Returns the raw Campaign, or null after destroy.
     */
    @Override
    public final Object getOriginNativeAdData() {
        return this.campaign;
    }

    /**
     * A null argument keeps any earlier listener, and destroy does not clear this one.
     */
    @Override
    public final void setMediaListener(NativeADMediaListener nativeADMediaListener) {
        if (nativeADMediaListener != null) {
            mediaListener = nativeADMediaListener;
        }
    }

    /**
     * Builds a new choice view on every call from the Activity held in activityRef, so
     * connectAdToView must have run first. Wrap-content params are set when the view has none.
     */
    @Override
    public final View getAdChoice() {
        if (campaign != null) {
            MBAdChoice choice = new MBAdChoice(activityRef.get());
            ViewGroup.LayoutParams viewLp = choice.getLayoutParams();
            if (viewLp == null) {
                viewLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            choice.setLayoutParams(viewLp);
            choice.setCampaign(campaign);
            return choice;
        }
        return null;
    }
}
