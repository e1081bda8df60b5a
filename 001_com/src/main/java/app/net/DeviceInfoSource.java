/*
 * Reads raw device values: the secure Android ID, the IMEI of each phone slot, the hardware
 * serial, and a JSON array of build facts. The phone identifiers are read only while the given
 * ActivityTracker reports a resumed activity. A SecurityException from a missing permission
 * becomes null instead of an error.
 */
package app.net;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Reads the raw device values; phone ids (IMEIs, serial) only once an activity of the app has been resumed. */
final class DeviceInfoSource {
    static String readCuid(Context context, ActivityTracker tracker) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String[] readUdids(Context context, ActivityTracker tracker) {
        // Returns null, not an empty array, when no activity is resumed. An empty array means the
        // read ran but no slot gave an IMEI.
        if (!tracker.isResumed()) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            List<String> imeis = new ArrayList<>();
            for (int i = 0; i < tm.getPhoneCount(); i++) {
                if (!TextUtils.isEmpty(tm.getImei(i))) {
                    imeis.add(tm.getImei(i));
                }
            }
            return imeis.toArray(new String[0]);
        } catch (SecurityException e) {
            return null;
        }
    }

    static String readSerial(Context context, ActivityTracker tracker) {
        try {
            return tracker.isResumed() ? Build.getSerial() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    static JSONArray readDeviceInfo(Context context, ActivityTracker tracker) {
        return new JSONArray().put(Build.MANUFACTURER).put(Build.BRAND).put(Build.MODEL)
                .put(Build.VERSION.RELEASE).put(Build.VERSION.SDK_INT);
    }
}
