package app.net;

/** Follows the app's activity resumes; provideParams() gives the process-wide tracker the id readers consult. */
interface ResumeListener {
    static ActivityTracker provideParams() {
        return AppContextHolder.get().tracker();
    }
}
