/** Stand-in for Baidu's executor BEvent (com.baidu.mobads.container.executor, not served): runs tasks later on the main thread. */
package com.baidu.mobads.container.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public final class BEvent {
    private static final BEvent INSTANCE = new BEvent();

    public static BEvent getInstance() {
        return INSTANCE;
    }

    public void schedule(BaseTask task, long delay, TimeUnit unit) {
        new Handler(Looper.getMainLooper()).postDelayed(task, unit.toMillis(delay));
    }
}
