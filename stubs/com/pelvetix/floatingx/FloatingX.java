/**
 * Stand-in for FloatingX's FloatingX entry (com.pelvetix.floatingx, not served): control() gives the
 * app-wide floating window control; show(activity) puts a small draggable floating view (the app icon)
 * on the activity's decor view, hide() removes it.
 */
package com.pelvetix.floatingx;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvetix.floatingx.listener.control.IFxAppControl;

import java.lang.ref.WeakReference;

/**
 * Keeps one app-wide control that adds a 56dp draggable image of the app icon at the right-middle
 * of the activity's decor view, or only makes it visible again when already shown on that
 * activity; unlike the FloatingX library, whose floating view and position come from the config it
 * is installed with, no layout or config is used here.
 */
public class FloatingX {
    private static final AppControl CONTROL = new AppControl();

    public static IFxAppControl control() {
        return CONTROL;
    }

    private static final class AppControl implements IFxAppControl {
        private WeakReference<View> floatingViewRef;
        private WeakReference<Activity> activityRef;

        @Override
        public void show(Activity activity) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            View floatingView = floatingViewRef == null ? null : floatingViewRef.get();
            Activity shownOn = activityRef == null ? null : activityRef.get();
            if (floatingView != null && shownOn == activity && floatingView.getParent() != null) {
                floatingView.setVisibility(View.VISIBLE);
                return;
            }
            hide();
            floatingView = createFloatingView(activity);
            float density = activity.getResources().getDisplayMetrics().density;
            int size = (int) (56 * density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL);
            lp.rightMargin = (int) (12 * density);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(floatingView, lp);
            floatingViewRef = new WeakReference<>(floatingView);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void hide() {
            View floatingView = floatingViewRef == null ? null : floatingViewRef.get();
            if (floatingView != null && floatingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) floatingView.getParent()).removeView(floatingView);
            }
            floatingViewRef = null;
            activityRef = null;
        }

        private View createFloatingView(Activity activity) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            try {
                Drawable icon = activity.getPackageManager().getApplicationIcon(activity.getApplicationInfo());
                imageView.setImageDrawable(icon);
            } catch (Exception ignored) {
            }
            imageView.setOnTouchListener(new DragTouchListener());
            return imageView;
        }
    }

    /** Lets the floating view be dragged around inside its parent. */
    private static final class DragTouchListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private float startTranslationX;
        private float startTranslationY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startTranslationX = v.getTranslationX();
                    startTranslationY = v.getTranslationY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    v.setTranslationX(startTranslationX + event.getRawX() - downX);
                    v.setTranslationY(startTranslationY + event.getRawY() - downY);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(event.getRawX() - downX) < 10 && Math.abs(event.getRawY() - downY) < 10) {
                        v.performClick();
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
