/*
 * Keeps one holder per running application. get() asks the framework's ActivityThread for the
 * current Application by reflection. When no holder exists yet, or the held one belongs to a
 * different Application object, it builds a new holder, and that holder registers its own
 * ActivityTracker for activity lifecycle callbacks. Callers read the context and the tracker from
 * whichever holder get() returns.
 */
package app.net;

import android.app.Application;
import android.content.Context;

/** The current application, found through ActivityThread, with the shared ActivityTracker registered on it. */
final class AppContextHolder {
    private static volatile AppContextHolder instance;
    private final Context context;
    private final ActivityTracker tracker = new ActivityTracker();

    private AppContextHolder(Application application) {
        context = application;
        application.registerActivityLifecycleCallbacks(tracker);
    }

    static synchronized AppContextHolder get() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
        if (instance == null || instance.context != app) {
            instance = new AppContextHolder(app);
        }
        return instance;
    }

    Context getContext() {
        return context;
    }

    ActivityTracker tracker() {
        return tracker;
    }
}
