package app.net;

/** Per thread, the Throwable recorded when the last gateway call came in (its stack shows the callers). */
final class ThreadErrorStore {
    private static final ThreadErrorStore INSTANCE = new ThreadErrorStore();
    private final ThreadLocal<Throwable> last = new ThreadLocal<>();

    static ThreadErrorStore get() {
        return INSTANCE;
    }

    Throwable lastError() {
        return last.get();
    }

    void record(Throwable throwable) {
        last.set(throwable);
    }
}
