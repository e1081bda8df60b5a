package app.net;

/** What ActivityTracker runs on every activity resume. */
public interface ResumeAction {
    void run();
}
