/** Stand-in for the ToBid/WindMill SDK's HBResponse (not served): a server bid's result and its win/loss notice urls. */
package com.velrilio.sdk.models;

import com.czhj.wire.okio.ByteString;

import java.io.Serializable;

public class HBResponse implements Serializable {
    public String win_url;
    public String lose_url;
    public String bid_id;
    public String response_str;
    public ByteString response_bytes;
}
