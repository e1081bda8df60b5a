/** Stand-in for FloatingX's IFxProxyTagActivityLifecycle (com.pelvetix.floatingx, not served): lifecycle of tagged activities. */
package com.pelvetix.floatingx.listener;

import android.app.Activity;
import android.os.Bundle;

public interface IFxProxyTagActivityLifecycle {
    void onCreated(Activity activity, Bundle savedInstanceState);

    void onStarted(Activity activity);

    void onResumes(Activity activity);

    void onPaused(Activity activity);

    void onStopped(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onDestroyed(Activity activity);
}
