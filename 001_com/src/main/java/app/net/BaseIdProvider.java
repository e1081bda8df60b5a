package app.net;

import android.content.Context;

/** Base of the device-id providers: app context, optional id callback, suffix added to each id, ids read once. */
public abstract class BaseIdProvider {
    /** Told of stored ids (stored, null) and of new ones (null, generated); may answer a replacement for a new one. */
    public interface IdCallback {
        String onClientUdid(String stored, String generated);

        String onOpenUdid(String stored, String generated);
    }

    protected final Context appContext;
    protected final IdCallback idCallback;
    protected final String suffix;
    protected volatile String clientUdid;
    protected volatile String openUdid;
    private volatile boolean ready;

    protected BaseIdProvider(IdCallback idCallback, String suffix) {
        this.appContext = AppContextHolder.get().getContext();
        this.idCallback = idCallback;
        // A null suffix becomes "", so subclasses can append it to an id without a null check.
        this.suffix = suffix == null ? "" : suffix;
    }

    public abstract String getClientUdid();

    public abstract String getOpenUdid(boolean askCallback);

    public boolean isReady() {
        return ready;
    }

    /** Reads (and keeps) both ids. */
    public void start() {
        getClientUdid();
        getOpenUdid(true);
        // ready turns true only after both ids were read; if either call throws, isReady() stays
        // false.
        ready = true;
    }
}
