/** Part of the DJX SDK stand-in (not served): the androidx Fragment returned by IDJXWidget.getFragment(). */
package com.bytedance.sdk.djx.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class DJXPlayerFragment extends Fragment {
    private PlayerWidget widget;

    public DJXPlayerFragment() {
    }

    void setWidget(PlayerWidget widget) {
        this.widget = widget;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-created by the FragmentManager without its widget (state restore): nothing to play.
        return widget != null ? widget.createView(inflater.getContext()) : new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (widget != null) {
            widget.onResume();
        }
    }

    @Override
    public void onPause() {
        if (widget != null) {
            widget.onPause();
        }
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (widget != null) {
            widget.onUserVisible(isVisibleToUser);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (widget != null) {
            widget.onHidden(hidden);
        }
    }

    @Override
    public void onDestroyView() {
        if (widget != null) {
            widget.onViewDestroyed();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (widget != null) {
            widget.onDestroy();
        }
        super.onDestroy();
    }
}
