/**
 * Stand-in for XPopup's CenterPopupView (com.lxj.xpopup, not served): inflates getImplLayoutId()
 * into a container centred in the overlay; when getMaxWidth() > 0 the container is exactly that wide
 * (or the available width, if smaller), else it wraps its content.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {
    protected FrameLayout centerPopupContainer;

    public CenterPopupView(Context context) {
        super(context);
        centerPopupContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int maxWidth = getMaxWidth();
                int width = MeasureSpec.getSize(widthMeasureSpec);
                if (maxWidth > 0) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(width, maxWidth), MeasureSpec.EXACTLY);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        centerPopupContainer.setClickable(true);
        addView(centerPopupContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void initPopupContent() {
        View content = onCreateContentView(centerPopupContainer);
        if (content != null) {
            centerPopupContainer.addView(content);
        }
    }

    /** The content: the impl layout by default. */
    protected View onCreateContentView(ViewGroup container) {
        int layoutId = getImplLayoutId();
        if (layoutId == 0) {
            return null;
        }
        return LayoutInflater.from(getContext()).inflate(layoutId, container, false);
    }

    @Override
    protected View getPopupContentView() {
        return centerPopupContainer;
    }
}
