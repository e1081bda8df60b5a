/** Stand-in for Mintegral's MBMultiStateEnum (not served): on / off of an ad view's option. */
package com.mbridge.msdk.out;

public enum MBMultiStateEnum {
    positive, negative
}
