/** Stand-in for Sigmob's copy of Okio's ByteString (com.czhj.wire.okio, not served): an immutable byte sequence. */
package com.czhj.wire.okio;

import java.io.Serializable;

public final class ByteString implements Serializable {

    private final byte[] data;

    private ByteString(byte[] data) {
        this.data = data;
    }

    public static ByteString of(byte... data) {
        return new ByteString(data.clone());
    }

    public byte[] toByteArray() {
        return data.clone();
    }
}
