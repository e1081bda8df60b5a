/*
 * Polls this layout's on-screen visibility every 100 ms while a callback is set and the window is
 * visible. Each poll tells the change consumer whether over 70% of the area shows, and gives the
 * visible size to the predicate, which is cleared after its first true.
 */
package com.fl.saas.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fl.saas.common.util.feature.Consumer;
import com.fl.saas.common.util.feature.Predicate;
import com.fl.saas.common.util.feature.Size;
import com.fl.saas.config.utils.DeviceUtil;

public class VisibilityLayout extends FrameLayout {

    private Predicate<Size> mValidAreaPredicate;
    private Consumer<Boolean> mVisibilityChanged;

    public VisibilityLayout(Context context) {
        super(context);
    }

    public VisibilityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisibilityLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // True when more than 70% of the view's area is visible on screen.
    private boolean checkAreaEffective(Rect rect) {
        int width = getWidth(), height = getHeight();
        // For a 100x200 view the visible rect must exceed 14000 pixels; zero sizes mean the view
        // is unmeasured and count as not visible.
        return width > 0 && height > 0 && rect.width() * rect.height() > width * height * 0.7;
    }

    private void checkValidArea() {
        if (!isCheck()) return;
        Rect rect = new Rect();
        boolean visible = getGlobalVisibleRect(rect);
        if (null != mVisibilityChanged) {
            mVisibilityChanged.accept(visible && checkAreaEffective(rect));
        }
        if (null != mValidAreaPredicate && mValidAreaPredicate.test(new Size(rect.width(), rect.height()))) {
            unOnValidVisibility();
        }
        // Rechecked since clearing the predicate may leave no callback, ending the polling.
        if (!isCheck()) return;
        // Cached so removePostUI cancels the same instance.
        if (null == checkValidAreaRunnable) checkValidAreaRunnable = this::checkValidArea;
        DeviceUtil.postUIDelayed(100L, checkValidAreaRunnable);
    }

    private boolean isCheck() {
        return null != mValidAreaPredicate || null != mVisibilityChanged;
    }

    private Runnable checkValidAreaRunnable;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hiding cancels the pending poll; showing restarts polling.
        if (visibility != VISIBLE) DeviceUtil.removePostUI(checkValidAreaRunnable);
        else checkValidArea();
    }

    public void setOnValidVisibility(Predicate<Size> predicate) {
        mValidAreaPredicate = predicate;
    }

    public void setOnVisibilityChanged(Consumer<Boolean> visibilityChanged) {
        mVisibilityChanged = visibilityChanged;
        // Only this setter starts polling; a predicate set alone waits for a visibility change or
        // a running poll.
        checkValidArea();
    }

    public void unOnValidVisibility() {
        mValidAreaPredicate = null;
    }

    public void unOnVisibilityChanged() {
        mVisibilityChanged = null;
    }
}
