/** Stand-in for the DJX SDK's episode status model (not served); the app only names the type. */
package com.bytedance.sdk.djx.model;

public class DJXEpisodeStatus {
}
