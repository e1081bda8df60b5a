/** Stand-in for FloatingX's IFxScrollListener (com.pelvetix.floatingx, not served): touch/drag events of the floating view. */
package com.pelvetix.floatingx.listener;

import android.view.MotionEvent;

public interface IFxScrollListener {
    void down();

    void up();

    void dragIng(MotionEvent event, float x, float y);

    void eventIng(MotionEvent event);
}
