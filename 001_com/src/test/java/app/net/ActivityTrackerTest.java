/*
 * Checks ActivityTracker's counting of resumed activities. The tests expect the tracker to be
 * foreground while resumes outnumber pauses, to run the listener once per resume, and to keep
 * isResumed true once any resume has happened. They also expect extra pauses not to push the count
 * below zero.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActivityTrackerTest {
    @Test
    public void foregroundFollowsTheResumeCountAndEachResumeRunsTheAction() {
        int[] runs = {0};
        ActivityTracker tracker = new ActivityTracker();
        tracker.setListener(() -> runs[0]++);
        assertFalse(tracker.isResumed());
        // Two resumes then one pause leave one activity resumed, so the tracker still counts as
        // foreground.
        tracker.onActivityResumed(null);
        tracker.onActivityResumed(null);
        tracker.onActivityPaused(null);
        assertTrue(tracker.isForeground());
        tracker.onActivityPaused(null);
        assertFalse(tracker.isForeground());
        assertTrue(tracker.isResumed());
        assertEquals(2, runs[0]);
    }

    @Test
    public void extraPausesDoNotLeaveTheCountBelowZero() {
        ActivityTracker tracker = new ActivityTracker();
        // Both pauses come before any resume; the one resume that follows must still make the
        // tracker foreground.
        tracker.onActivityPaused(null);
        tracker.onActivityPaused(null);
        tracker.onActivityResumed(null);
        assertTrue(tracker.isForeground());
        tracker.onActivityPaused(null);
        assertFalse(tracker.isForeground());
    }
}
