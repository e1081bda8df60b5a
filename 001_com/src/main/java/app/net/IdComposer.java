/*
 * Picks between a preferred id and one read from the device, and a non-null, non-empty preferred
 * value always wins. Raw cuid and serial values are first hashed to upper-case MD5 hex, so an
 * empty or unhashable raw value yields null.
 */
package app.net;

import java.security.MessageDigest;

/** Picks an id: the preferred one when present, else the read one (cuid and serial as upper-case MD5 hex). */
final class IdComposer {
    static String combine(String preferred, String read) {
        return preferred != null && !preferred.isEmpty() ? preferred : read;
    }

    static String[] combineAll(String[] preferred, String[] read) {
        return preferred != null && preferred.length > 0 ? preferred : read;
    }

    static String encodeCuid(String preferred, String raw) {
        return combine(preferred, md5(raw));
    }

    static String encodeSerial(String preferred, String raw) {
        return combine(preferred, md5(raw));
    }

    private static String md5(String raw) {
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(raw.getBytes("UTF-8"))) {
                // %02X pads each byte to two upper-case hex digits, so the 16-byte digest always
                // gives 32 characters; for example, byte 0x0A becomes 0A.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
