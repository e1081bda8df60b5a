/**
 * Stand-in for com.ads.adapter.ThreadUtils (the thread helper of ToBid's custom-adapter kit, not shipped):
 * the same class as Octopus's {@link com.octopus.ad.utils.ThreadUtils}, so it is that class under this name.
 */
package com.ads.adapter;

public class ThreadUtils extends com.octopus.ad.utils.ThreadUtils {
}
