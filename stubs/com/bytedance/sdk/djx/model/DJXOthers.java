/** Stand-in for the DJX SDK's extra-info object passed to IDJXService.IDJXCallback.onSuccess (not served). */
package com.bytedance.sdk.djx.model;

public class DJXOthers {
}
