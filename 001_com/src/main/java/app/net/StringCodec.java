package app.net;

import android.util.Base64;

/** Decodes the Base64 names the gateway hands out. */
final class StringCodec {
    static byte[] decode(String s) {
        return Base64.decode(s, Base64.NO_WRAP);
    }
}
