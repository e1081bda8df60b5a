/** Stand-in for the ToBid/WindMill SDK's PathUtils (not served): the SDK's cache folder in the app's cache dir. */
package com.velrilio.sdk.utils;

import com.czhj.sdk.common.ClientMetadata;

import java.io.File;

public class PathUtils {

    public static String getCachePath() {
        File dir = new File(ClientMetadata.getInstance().getContext().getCacheDir(), "windmill");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
