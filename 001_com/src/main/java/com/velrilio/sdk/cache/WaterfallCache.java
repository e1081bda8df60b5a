/*
 * Keeps one waterfall response per caller-given file name in the SDK cache directory, written and
 * read through object streams. A response is read back in one of two ways: with an expiry flag, or
 * only when its sign matches. Stream reads and writes run while holding the singleton's lock, so
 * within one process they do not interleave. The file's last-modified time serves as the cache
 * age: a save sets it, a sign-matched loadWaterfall refreshes it, and loadWaterfallMap measures
 * expiry from it.
 */
package com.velrilio.sdk.cache;

import android.text.TextUtils;

import com.velrilio.sdk.models.WaterfallResponse;
import com.velrilio.sdk.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class WaterfallCache {

    private static WaterfallCache instance;

    public static WaterfallCache getInstance() {

        if (instance == null) {
            synchronized (WaterfallCache.class) {
                if (instance == null) {
                    instance = new WaterfallCache();
                }
            }
        }
        return instance;
    }


    private WaterfallCache() {}

    /**
     * Returns null when the file is absent, unreadable or holds no waterfall. Otherwise it returns
     * a map with "value" holding the response and "key" set to true once the file's age in seconds
     * reaches strategy_expire_timestamp. Example: a file written 120 s ago with a limit of 300
     * gives false, and at 300 s or more it gives true. An expired response is still returned under
     * "value".
     */
    public Map<String, Object> loadWaterfallMap(String fileName) {

        File file = new File(PathUtils.getCachePath() + File.separator + fileName);
        FileInputStream fis = null;
        synchronized (this) {
            if (file.exists()) {
                // This is the number of whole seconds since the file was written or last touched
                // by loadWaterfall; integer division drops the fraction.
                long offsetTime = (System.currentTimeMillis() - file.lastModified()) / 1000;
                Map<String, Object> map = null;
                ObjectInputStream is = null;
                try {
                    fis = new FileInputStream(file);
                    is = new ObjectInputStream(fis);
                    WaterfallResponse response = WaterfallResponse.ADAPTER.decode(is);
                    if (response != null && response.waterfall != null) {
                        map = new HashMap<String, Object>();
                        map.put("value", response);
                        boolean isExpired = false;
                        if (offsetTime < response.waterfall.strategy_expire_timestamp) {
                            isExpired = false;
                        } else {
                            isExpired = true;
                        }
                        map.put("key", isExpired);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Closing the object stream also closes the file stream beneath it, so the
                        // file stream is closed directly only when the object stream was never
                        // created.
                        if (is != null)
                            is.close();
                        else if (fis != null)
                            fis.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
                return map;
            }
        }
        return null;
    }

    /**
     * 保存分层策略
     */
    public void saveWaterfall(WaterfallResponse waterfallResponse, String fileName) {
        // Nothing is written when the response has no waterfall. A positive
        // strategy_expire_timestamp replaces any existing file with the newly encoded response,
        // while zero or a negative value removes the file, so a later load finds nothing.
        try {
            if (waterfallResponse.waterfall != null) {
                File file = new File(PathUtils.getCachePath() + File.separator + fileName);

                ObjectOutputStream os = null;
                if (waterfallResponse.waterfall.strategy_expire_timestamp > 0) {
                    synchronized (this) {
                        try {
                            if (file.exists()) {
                                file.delete();
                            }
                            os = new ObjectOutputStream(new FileOutputStream(file));
                            waterfallResponse.encode(os);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (os != null)
                                    os.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WaterfallResponse loadWaterfall(String sign, String fileName) {

        // A null or empty sign returns null without opening the file.
        if (TextUtils.isEmpty(sign))
            return null;

        WaterfallResponse response = null;
        File file = new File(PathUtils.getCachePath() + File.separator + fileName);
        synchronized (this) {
            if (file.exists()) {
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                try {
                    fis = new FileInputStream(file);
                    ois = new ObjectInputStream(fis);
                    response = WaterfallResponse.ADAPTER.decode(ois);
                    if (response != null && sign.equals(response.sign)) {
                        // A sign match resets the file's modification time to now, which restarts
                        // the age that loadWaterfallMap compares against the expiry limit. The
                        // finally block still closes both streams after this return.
                        file.setLastModified(System.currentTimeMillis());
                        return response;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (ois != null)
                            ois.close();
                        else if (fis != null)
                            fis.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }
}
