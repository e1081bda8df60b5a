/**
 * Part of the short-video SDK stand-in (not served): the feed fragment behind IDPWidget. With no video
 * source it asks for videos once shown (onDPRequestStart) and reports that none came (onDPRequestFail),
 * showing "暂无视频"; backRefresh() asks again (then onDPRefreshFinish).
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
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.IDPWidget;

import java.util.HashMap;
import java.util.Map;

public class DPDrawFragment extends Fragment {
    public static final int ERROR_NO_SOURCE = -3;

    private DPWidgetDrawParams params;
    private boolean requested;
    private boolean destroyed;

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
                return true;
            }

            @Override
            public void backRefresh() {
                fragment.request();
                IDPDrawListener l = fragment.listener();
                if (l != null) {
                    l.onDPRefreshFinish();
                }
            }

            @Override
            public void destroy() {
                fragment.destroyed = true;
            }
        };
    }

    private IDPDrawListener listener() {
        return destroyed || params == null ? null : params.listener;
    }

    private void request() {
        requested = true;
        IDPDrawListener l = listener();
        if (l != null) {
            Map<String, Object> map = new HashMap<>();
            l.onDPRequestStart(map);
            l.onDPRequestFail(ERROR_NO_SOURCE, "no video source", map);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        TextView empty = new TextView(inflater.getContext());
        empty.setText("暂无视频");
        empty.setTextColor(Color.WHITE);
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new FrameLayout.LayoutParams(-1, -1));
        if (params != null && !params.hideClose) {
            TextView close = new TextView(inflater.getContext());
            close.setText("✕");
            close.setTextColor(Color.WHITE);
            close.setPadding(30, 30, 30, 30);
            close.setOnClickListener(v -> {
                IDPDrawListener l = listener();
                if (l != null) {
                    l.onDPClose();
                }
                if (params.closeListener != null) {
                    params.closeListener.onClick(v);
                } else if (v.getContext() instanceof Activity) {
                    ((Activity) v.getContext()).finish();
                }
            });
            root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!requested) {
            request();
        }
    }
}
