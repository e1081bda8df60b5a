/*
 * Tracks whether any of the application's activities is resumed by counting resume and pause
 * callbacks. resumedCount goes up on each resume and down on each pause. foreground becomes true
 * when the count leaves zero and false when it drops back to zero or below. resumed becomes true
 * on the first resume and nothing here clears it. Each resume also runs the ResumeAction given to
 * setListener, if one is set.
 */
package app.net;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks, ResumeListener {

    /**
     * Number of activities resumed right now; both callbacks clamp it so an unmatched pause cannot
     * leave it below zero.
     */
    private int resumedCount = 0;

    private boolean foreground = false;

    private boolean resumed = false;

    private ResumeAction resumeAction;

    public boolean isResumed() {
        return this.resumed;
    }

    public boolean isForeground() {
        return this.foreground;
    }

    public void setListener(ResumeAction resumeAction) {
        this.resumeAction = resumeAction;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        this.resumedCount--;
        // Foreground is cleared only when the last resumed activity pauses: with two resumed, two
        // pauses take the count 2 to 1 to 0, and only the second clears it.
        if (this.resumedCount <= 0) {
            this.foreground = false;
        }
        // A pause with no matching resume takes the count from 0 to -1; resetting it to 0 lets the
        // next resume see zero and set foreground.
        if (this.resumedCount < 0) {
            this.resumedCount = 0;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
        if (this.resumedCount < 0) {
            this.resumedCount = 0;
        }
        // Only the step up from zero marks foreground; resumes of further activities only raise
        // the count.
        if (this.resumedCount == 0) {
            this.foreground = true;
        }
        this.resumedCount++;
        this.resumed = true;
        // Copied into a local so the null check and the call use the same reference.
        ResumeAction resumeAction = this.resumeAction;
        if (resumeAction != null) {
            resumeAction.run();
        }
    }
}
