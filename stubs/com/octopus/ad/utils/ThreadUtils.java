/** Stand-in for Octopus's ThreadUtils (com.octopus.ad, not served): runs work on the main thread or on a thread pool. */
package com.octopus.ad.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void runOnThreadPool(Runnable runnable) {
        pool.execute(runnable);
    }

    /** Hands the runnable to the pool, which posts it to the main thread. */
    public static void runOnUIThreadByThreadPool(Runnable runnable) {
        pool.execute(() -> new Handler(Looper.getMainLooper()).post(runnable));
    }
}
