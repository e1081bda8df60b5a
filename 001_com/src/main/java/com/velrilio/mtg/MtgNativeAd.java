/*
 * Wraps one loaded MBridge Campaign as a WMNativeAdData so the host SDK can show it in its own
 * views. connectAdToView builds the layout through the supplied renderer and keeps the activity
 * weakly, and getAdChoice later reads that activity. bindMediaView attaches the video view, and
 * bindViewForInteraction registers click targets with whichever MBridge handler loaded the ad.
 * Video clicks go to both the adapter callback and the host interaction listener. The text and
 * image getters read the Campaign directly; after destroy clears it, they fall back to empty
 * strings, a fixed label or null.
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
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMImage;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MtgNativeAd extends WMNativeAdData {
    /**
     * Host listener that notifyClicked reports to; it is package-visible and replaced only by a
     * non-null value in setInteractionListener.
     */
    WMNativeAdData.NativeAdInteractionListener interactionListener;
    /**
     * The MBridge handler that loaded the campaign; bindViewForInteraction casts it to
     * MBNativeHandler or MBBidNativeHandler according to the adapter's bidding type.
     */
    private Object nativeAd;
    WMCustomNativeAdapter adapter;
    private Campaign campaign;
    private NativeAdapter.NativeAdCallback listener;
    private DislikeInteractionCallback dislikeCallback;
    private MBMediaView mediaView;
    private NativeADMediaListener mediaListener;
    /**
     * Held weakly so the ad does not keep the activity alive; connectAdToView sets it and
     * getAdChoice dereferences it, so getAdChoice relies on connectAdToView having run first.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Alias for this, needed because inside the anonymous media listener the keyword this refers
     * to the listener, not the ad.
     */
    private WMNativeAdData adData = this;
    private Map<String, Object> extras;

    public MtgNativeAd(Object nativeAd, Campaign campaign, WMCustomNativeAdapter adapter, Map<String, Object> extras, NativeAdapter.NativeAdCallback listener) {
        this.nativeAd = nativeAd;
        this.campaign = campaign;
        this.adapter = adapter;
        this.listener = listener;
        this.extras = extras;
    }

    @Override
    public void render() {

    }

    @Override
    public void connectAdToView(Activity activity, WMNativeAdContainer container, WMNativeAdRender render) {
        activityRef = new WeakReference<>(activity);
        // Without a renderer nothing is built and the container is left as it was; with one, the
        // container's old children are removed so only this ad's view remains, at full width and
        // content height.
        if (render != null) {
            View adView = render.createView(activity, getAdPatternType());
            render.renderAdView(adView, this);
            if (container != null) {
                container.removeAllViews();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                container.addView(adView, params);
            }
        }
    }

    @Override
    public void bindMediaView(Context context, ViewGroup bindView) {
        // Each call builds a fresh MBMediaView and stores it in mediaView; nothing happens once
        // destroy has cleared the campaign or when bindView is null.
        if (campaign != null && bindView != null) {
            mediaView = new MBMediaView(context);
            mediaView.setProgressVisibility(true);
            mediaView.setSoundIndicatorVisibility(true);
            // An autoPlayMuted value of "1" turns video sound off and "0" turns it on; a missing
            // value or any other string leaves the media view's default.
            if (extras != null) {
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
            // Only video start, completion and ad clicks are forwarded; the redirection and
            // fullscreen callbacks are just logged.
            mediaView.setOnMediaViewListener(new OnMBMediaViewListenerPlus() {
                @Override
                public void onVideoComplete() {
                    WMLogUtil.d(WMLogUtil.TAG, "onVideoCompleted: ");
                    // Video events reach the host only if setMediaListener has supplied a listener
                    // by the time the event fires.
                    if (mediaListener != null) {
                        mediaListener.onVideoCompleted();
                    }
                }

                @Override
                public void onVideoStart() {
                    WMLogUtil.d(WMLogUtil.TAG, "onVideoStart");
                    if (mediaListener != null) {
                        mediaListener.onVideoStart();
                    }
                }

                @Override
                public void onStartRedirection(Campaign campaign, String url) {
                    WMLogUtil.d(WMLogUtil.TAG, "onStartRedirection");
                }

                @Override
                public void onFinishRedirection(Campaign campaign, String url) {
                    WMLogUtil.d(WMLogUtil.TAG, "onFinishRedirection");
                }

                @Override
                public void onRedirectionFailed(Campaign campaign, String url) {
                    WMLogUtil.d(WMLogUtil.TAG, "onRedirectionFailed");
                }

                @Override
                public void onEnterFullscreen() {
                    WMLogUtil.d(WMLogUtil.TAG, "onEnterFullscreen");
                }

                @Override
                public void onExitFullscreen() {
                    WMLogUtil.d(WMLogUtil.TAG, "onExitFullscreen");
                }

                @Override
                public void onVideoAdClicked(Campaign campaign) {
                    WMLogUtil.d(WMLogUtil.TAG, "onVideoAdClicked id:" + campaign.getId());
                    // A video click is reported to the adapter callback with this ad, then through
                    // notifyClicked to the host listener with the adapter's ad info.
                    if (listener != null) {
                        listener.onADClicked(adData);
                    }
                    notifyClicked();
                }
            });
            mediaView.setNativeAd(campaign);
            mediaView.setIsAllowFullScreen(true);
            mediaView.setAllowVideoRefresh(true);
            mediaView.setAllowLoopPlay(true);
            mediaView.setAllowScreenChange(false);
            // The view keeps its own layout params when present; otherwise it fills the width and
            // wraps its height.
            ViewGroup.LayoutParams params = mediaView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The media view goes into a new RelativeLayout, and bindView's old children are
            // cleared so repeated binding shows one video, not several.
            RelativeLayout mediaContainer = new RelativeLayout(context);
            mediaContainer.removeAllViews();
            mediaContainer.addView(mediaView, params);
            bindView.removeAllViews();
            bindView.addView(mediaContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }

    @Override
    public void bindViewForInteraction(Context context, View clickView, List<View> allClickViews, List<View> creativeViews, View videoView) {

        // Registration is skipped once destroy has cleared the campaign, and when no adapter is
        // set, since the adapter's bidding type picks the handler type.
        if (campaign != null && nativeAd != null) {
            if (adapter != null) {
                // clickView is registered as the main view, while the click views and creative
                // views are merged into one list; a null list is left out.
                List<View> clickViews = new ArrayList<>();
                if (allClickViews != null) clickViews.addAll(allClickViews);
                if (creativeViews != null) clickViews.addAll(creativeViews);
                // Bidding type -1 casts to MBNativeHandler and any other value to
                // MBBidNativeHandler, so nativeAd must match or the cast throws
                // ClassCastException.
                if (adapter.getBiddingType() == -1) {
                    ((MBNativeHandler) nativeAd).registerView(clickView, clickViews, campaign);
                } else {
                    ((MBBidNativeHandler) nativeAd).registerView(clickView, clickViews, campaign);
                }

            }

        }

        // Clicking this view reports a dislike selection
        if (videoView != null) {
            // The selection is sent with index 0 and reason "mtg", and only if
            // setDislikeInteractionCallback stored a callback first.
            videoView.setOnClickListener(new View.OnClickListener() {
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
    public void destroy() {
        // With the campaign cleared, the getters fall back and later bindMediaView,
        // bindViewForInteraction and getAdChoice calls do nothing.
        if (campaign != null) {
            campaign = null;
        }
        if (mediaView != null) {
            mediaView.destory();
            mediaView = null;
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {

    }

    @Override
    public int getNetworkId() {
        if (adapter != null) {
            return adapter.getChannelId();
        }
        return 0;
    }

    @Override
    public List<String> getImageUrlList() {
        // Holds at most one URL; an empty list means the campaign has no image URL, while null
        // means the campaign was already cleared.
        if (campaign != null) {
            List<String> urls = new ArrayList<>();
            if (!TextUtils.isEmpty(campaign.getImageUrl())) {
                urls.add(campaign.getImageUrl());
            }
            return urls;
        }
        return null;
    }

    @Override
    public List<WMImage> getImageList() {
        if (campaign != null) {
            List<WMImage> images = new ArrayList<>();
            if (!TextUtils.isEmpty(campaign.getImageUrl())) {
                // The image has no known size, so width and height report 0, and its URL is read
                // from the campaign field on each call rather than copied when the list is built.
                WMImage wmImage = new WMImage() {
                    @Override
                    public boolean isValid() {
                        return true;
                    }

                    @Override
                    public int getWidth() {
                        return 0;
                    }

                    @Override
                    public int getHeight() {
                        return 0;
                    }

                    @Override
                    public String getImageUrl() {
                        return campaign.getImageUrl();
                    }
                };
                images.add(wmImage);
            }
            return images;
        }
        return null;
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int width) {

    }

    @Override
    public void setInteractionListener(NativeAdInteractionListener interactionListener) {
        // A null argument is ignored, so passing null cannot clear a listener set earlier; the
        // media listener and dislike callback setters behave the same way.
        if (interactionListener != null) {
            this.interactionListener = interactionListener;
        }
    }

    @Override
    public void setMediaListener(NativeADMediaListener listener) {
        if (listener != null) {
            this.mediaListener = listener;
        }
    }

    @Override
    public String getTitle() {
        if (campaign != null) {
            return campaign.getAppName();
        }
        return "";
    }

    @Override
    public String getDesc() {
        if (campaign != null) {
            return campaign.getAppDesc();
        }
        return "";
    }

    @Override
    public String getIconUrl() {
        if (campaign != null) {
            return campaign.getIconUrl();
        }
        return "";
    }

    @Override
    public String getCTAText() {
        // The other text getters fall back to an empty string, but the call-to-action text falls
        // back to a fixed non-empty label when the campaign is cleared.
        if (campaign != null) {
            return campaign.getAdCall();
        }
        return "查看详情";
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    @Override
    public View getAdChoice() {
        if (campaign != null) {
            // A new AdChoice view is built on each call, on the activity remembered by
            // connectAdToView and bound to this campaign.
            MBAdChoice mbAdChoice = new MBAdChoice(activityRef.get());
            ViewGroup.LayoutParams params = mbAdChoice.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            mbAdChoice.setLayoutParams(params);
            mbAdChoice.setCampaign(campaign);
            return mbAdChoice;
        }
        return null;
    }


    @Override
    public int getAdPatternType() {

        // connectAdToView passes this same value to render.createView to pick the layout.
        return 4;
    }

    @Override
    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
        if (callback != null) {
            dislikeCallback = callback;
        }
    }

    public void notifyClicked() {
        // Sends the adapter's ad info rather than the ad itself, and does nothing unless both the
        // host listener and the adapter are present.
        if (interactionListener != null && adapter != null) {
            interactionListener.onADClicked(adapter.getAdInFo(this));
        }
    }

    @Override
    public Object getOriginNativeAdData() {
        return campaign;
    }

    @Override
    public boolean isNativeDrawAd() {
        return false;
    }

    @Override
    public boolean isExpressAd() {
        return false;
    }

    @Override
    public View getExpressAdView() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }
}
