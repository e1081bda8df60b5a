/** Stand-in for Mintegral's RewardInfo (not served): what a closed video ad earned. */
package com.mbridge.msdk.out;

/**
 * Empty here, unlike Mintegral's RewardInfo, which reports the reward name and amount.
 */
public class RewardInfo {
}
