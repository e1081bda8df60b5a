/**
 * Part of the short-video SDK stand-in (not served): the feed fragment behind IDPWidget. There is no video:
 * it asks for the feed (onDPRequestStart, then onDPRequestSuccess with video_feed.json's entries) and shows
 * each video's title and author as text. "下一个" (or a tap) ends the video (onDPVideoCompletion,
 * onDPVideoOver) and moves on (onDPPageChange, onDPVideoPlay); every AD_EVERY-th page is an in-feed ad
 * (onDPAdRequest, onDPAdRequestSuccess, onDPAdShow, onDPAdPlayStart, then onDPAdPlayComplete when left).
 * The fragment's resume/pause pause and continue the video; backRefresh() goes back to the top and asks again.
 */
package com.bytedance.sdk.dp.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.IDPWidget;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DPDrawFragment extends Fragment {
    public static final int ERROR_NO_SOURCE = -3;
    public static final int AD_EVERY = 4;

    private DPWidgetDrawParams params;
    private final List<Map<String, Object>> feed = new ArrayList<>();
    private int position;
    private boolean resumed, playing, paused, destroyed;
    private TextView screen;

    public DPDrawFragment() {
    }

    public static IDPWidget widget(final DPWidgetDrawParams params) {
        final DPDrawFragment fragment = new DPDrawFragment();
        fragment.params = params;
        return new IDPWidget() {
            @Override
            public Fragment getFragment() {
                return fragment;
            }

            @Override
            public boolean canBackPress() {
                // Always true in this stub, so every back press goes to the host; the SDK's widget
                // returns false while it wants to handle back itself.
                return true;
            }

            @Override
            public void backRefresh() {
                fragment.leave(false);
                fragment.position = 0;
                fragment.request();
                IDPDrawListener l = fragment.listener();
                if (l != null) l.onDPRefreshFinish();
            }

            @Override
            public void destroy() {
                // Only sets the flag that makes listener() and adListener() return null, so
                // callbacks stop but the fragment and its state stay; the SDK's destroy releases
                // the widget's resources.
                fragment.destroyed = true;
            }
        };
    }

    private IDPDrawListener listener() {
        return destroyed || params == null ? null : params.listener;
    }

    private IDPAdListener adListener() {
        return destroyed || params == null ? null : params.adListener;
    }

    private boolean adPage() {
        return (position + 1) % AD_EVERY == 0;
    }

    /** The video (or ad) on the current page. */
    private Map<String, Object> current() {
        if (adPage()) {
            Map<String, Object> ad = new HashMap<>();
            ad.put("ad_position", position);
            return ad;
        }
        int video = position - (position + 1) / AD_EVERY;
        return new HashMap<>(feed.get(video % feed.size()));
    }

    private void request() {
        IDPDrawListener l = listener();
        if (l != null) l.onDPRequestStart(new HashMap<>());
        feed.clear();
        // Reads the bundled video_feed.json from the class path, where the SDK fetches the feed
        // from its server; a missing file, an I/O error or a JSON error each end in an empty feed
        // and onDPRequestFail with ERROR_NO_SOURCE.
        try (InputStream in = DPDrawFragment.class.getResourceAsStream("/com/bytedance/sdk/dp/video_feed.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Map<String, Object> m = new HashMap<>();
                m.put("group_id", o.getLong("group_id"));
                m.put("title", o.getString("title"));
                m.put("author_name", o.getString("author"));
                m.put("duration", o.getInt("duration"));
                feed.add(m);
            }
        } catch (Exception e) {
            feed.clear();
        }
        if (feed.isEmpty()) {
            if (l != null) l.onDPRequestFail(ERROR_NO_SOURCE, "no video source", new HashMap<>());
        } else if (l != null) {
            l.onDPRequestSuccess(new ArrayList<>(feed));
        }
        show();
    }

    private void show() {
        if (screen != null) {
            Map<String, Object> m = feed.isEmpty() ? null : current();
            screen.setText(m == null ? "暂无视频" : adPage() ? "广告" : m.get("title") + "\n@" + m.get("author_name"));
        }
        play();
    }

    private void play() {
        if (!resumed || playing || feed.isEmpty()) return;
        playing = true;
        paused = false;
        Map<String, Object> m = current();
        IDPAdListener ad = adListener();
        IDPDrawListener l = listener();
        if (adPage()) {
            if (ad != null) {
                ad.onDPAdRequest(m);
                ad.onDPAdRequestSuccess(m);
                ad.onDPAdShow(m);
                ad.onDPAdPlayStart(m);
            }
        } else if (l != null) {
            l.onDPVideoPlay(m);
        }
    }

    /** Leaves the page shown: played to the end (over = true) or left for another one. */
    private void leave(boolean over) {
        if (playing && !feed.isEmpty()) {
            Map<String, Object> m = current();
            if (adPage()) {
                if (adListener() != null && over) adListener().onDPAdPlayComplete(m);
            } else if (listener() != null && over) {
                listener().onDPVideoCompletion(m);
                listener().onDPVideoOver(m);
            }
        }
        playing = false;
        paused = false;
    }

    private void next() {
        if (feed.isEmpty()) return;
        leave(true);
        position++;
        IDPDrawListener l = listener();
        if (l != null) {
            l.onDPPageChange(position);
            l.onDPPageChange(position, current());
        }
        show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        screen = new TextView(inflater.getContext());
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        screen.setOnClickListener(v -> next());
        root.addView(screen, new FrameLayout.LayoutParams(-1, -1));
        TextView nextButton = new TextView(inflater.getContext());
        nextButton.setText("下一个 ›");
        nextButton.setTextColor(Color.WHITE);
        nextButton.setPadding(30, 30, 30, 30);
        nextButton.setOnClickListener(v -> next());
        root.addView(nextButton, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
        if (params != null && !params.hideClose) {
            TextView close = new TextView(inflater.getContext());
            close.setText("✕");
            close.setTextColor(Color.WHITE);
            close.setPadding(30, 30, 30, 30);
            close.setOnClickListener(v -> {
                IDPDrawListener l = listener();
                if (l != null) l.onDPClose();
                if (params.closeListener != null) {
                    params.closeListener.onClick(v);
                } else if (v.getContext() instanceof Activity) {
                    ((Activity) v.getContext()).finish();
                }
            });
            root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
        }
        show();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (feed.isEmpty()) {
            request();
        } else if (playing && paused) {
            paused = false;
            if (!adPage() && listener() != null) listener().onDPVideoContinue(current());
        } else {
            play();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        if (playing && !paused) {
            paused = true;
            if (!adPage() && listener() != null) listener().onDPVideoPause(current());
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        screen = null;
        super.onDestroyView();
    }
}
