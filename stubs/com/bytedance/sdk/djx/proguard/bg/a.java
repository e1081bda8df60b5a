/**
 * Stand-in for the DJX SDK's obfuscated base of bus actions (proguard.bg.a, not served), extended by the app's
 * proguard/aj files; also the bus: the SDK posts an action on favourite / like and registered listeners get it.
 */
package com.bytedance.sdk.djx.proguard.bg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class a {
    public interface Listener {
        void onAction(a action);
    }

    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void register(Listener listener) {
        LISTENERS.add(listener);
    }

    public static void unregister(Listener listener) {
        LISTENERS.remove(listener);
    }

    /** Hands this action to every registered listener, in the caller's thread. */
    public void post() {
        for (Listener l : LISTENERS) {
            l.onAction(this);
        }
    }
}
