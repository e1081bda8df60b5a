/** Stand-in for Octopus's RewardItem (not served): the reward of a watched video. */
package com.octopus.ad;

public class RewardItem {
}
