/** Stand-in for Mintegral's MBridgeConstans (com.mbridge.msdk, not served): SDK constants. */
package com.mbridge.msdk;

public class MBridgeConstans {
    public static final String PLACEMENT_ID = "placement_id";
}
