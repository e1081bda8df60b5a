package com.baidu.mobads.container.util.shake;

import android.animation.ObjectAnimator;
import android.view.View;

/** Shake feedback: wobbles the view by the given number of degrees either way. */
class ViewPostTask implements Runnable {
    private final View view;
    private final int degrees;

    ViewPostTask(View view, int degrees) {
        this.view = view;
        this.degrees = degrees;
    }

    @Override
    public void run() {
        ObjectAnimator.ofFloat(view, View.ROTATION, 0, degrees, -degrees, degrees, 0).setDuration(400).start();
    }
}
