// Stand-in for YdSDK's FileHelper (not served): opens the app's assets.
package com.fl.saas.config.utils;

import android.app.ActivityThread;

import java.io.IOException;
import java.io.InputStream;

public class FileHelper {
    public static InputStream getAssets(String name) throws IOException {
        return ActivityThread.currentApplication().getAssets().open(name);
    }
}
