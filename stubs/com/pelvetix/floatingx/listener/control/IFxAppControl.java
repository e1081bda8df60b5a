/** Stand-in for FloatingX's IFxAppControl (com.pelvetix.floatingx, not served): show/hide the app floating view. */
package com.pelvetix.floatingx.listener.control;

import android.app.Activity;

public interface IFxAppControl {
    void show(Activity activity);

    void hide();
}
