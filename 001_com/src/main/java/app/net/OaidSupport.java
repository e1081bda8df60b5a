package app.net;

/** OAID support as bdinstall's dependencies declare it. */
interface OaidSupport {
    interface Provider {
        boolean isEnabled();
    }
}
