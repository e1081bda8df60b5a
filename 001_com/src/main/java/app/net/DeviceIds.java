/*
 * Provides device identifiers and computes each one once, then caches it in a volatile field. The
 * client udid is a random UUID kept in preferences. The open udid is built from android_id and a
 * stored value, or from a random hex string that is then stored. The cuid, udid list and serial
 * are read through DeviceInfoSource and encoded through IdComposer. String ids get this.suffix
 * appended before they are cached. Failures print the stack trace and return an empty string or
 * null without caching, so the next call tries again.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.bytedance.bdinstall.IdUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONArray;

public final class DeviceIds extends BaseIdProvider {
    /**
     * Null means not read yet or the last read failed; this value is cached without a suffix.
     */
    private volatile JSONArray deviceInfo;

    private volatile String cuid;
    private volatile String[] udids;

    private volatile String sn;

    protected DeviceIds() {
        super(null, null);
    }

    @Override // app.net.BaseIdProvider
    public String getClientUdid() {
        // The cached value already carries the suffix and is returned unchanged.
        if (!TextUtils.isEmpty(this.clientUdid)) {
            return this.clientUdid;
        }
        try {
            SharedPreferences sharedPreferences = PrefsHelper.get(this.appContext);
            String replacement = null;
            String udid = sharedPreferences.getString("clientudid", null);
            // When the stored id fails IdUtils.isValid, a fresh UUID is made; the callback may
            // return a replacement, which is used only if it is also valid, and the result is
            // saved without the suffix.
            if (!IdUtils.isValid(udid)) {
                udid = UUID.randomUUID().toString();
                if (this.idCallback != null) {
                    replacement = this.idCallback.onClientUdid(null, udid);
                }
                if (IdUtils.isValid(replacement)) {
                    udid = replacement;
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("clientudid", udid);
                editor.apply();
            } else if (this.idCallback != null) {
                // With a valid stored id the callback is only told the existing value, and its
                // return value is ignored.
                this.idCallback.onClientUdid(udid, null);
            }
            if (!TextUtils.isEmpty(udid)) {
                // The suffix is added after saving, so preferences keep the bare id and each
                // process adds the suffix once when it caches.
                udid = udid + this.suffix;
            }
            this.clientUdid = udid;
            return udid;
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    @Override // app.net.BaseIdProvider
    public String getOpenUdid(boolean askCallback) {
        if (!TextUtils.isEmpty(this.openUdid)) {
            return this.openUdid;
        }
        Context context = this.appContext;
        String replacement = null;
        String udid;
        try {
            // A failure to read android_id counts as absent and sends control to the stored or
            // generated path.
            udid = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e2) {
            e2.printStackTrace();
            udid = null;
        }
        SharedPreferences sharedPreferences = PrefsHelper.get(this.appContext);
        String saved = sharedPreferences.getString("openudid", null);
        try {
            if (IdUtils.isValid(udid) && !"".equals(udid)) {
                // With a usable android_id the result comes from IdComposer.combine, which
                // receives the saved value as well when it is valid; this path writes nothing to
                // preferences.
                udid = IdUtils.isValid(saved) ? IdComposer.combine(udid, saved) : IdComposer.combine(null, udid);
            } else {
                if (!IdUtils.isValid(saved)) {
                    SecureRandom random = new SecureRandom();
                    // The number is below 2^80, so its hex form has at most 20 digits.
                    saved = new BigInteger(80, random).toString(16);
                    if (saved.charAt(0) == '-') {
                        saved = saved.substring(1);
                    }
                    // Left-pad with 'F' up to 13 characters
                    int length = 13 - saved.length();
                    // Example: a value of 0x3a7 gives "3a7", so length is 10 and the result is
                    // "FFFFFFFFFF3a7".
                    if (length > 0) {
                        StringBuilder sb2 = new StringBuilder();
                        for (; length > 0; length--) {
                            sb2.append('F');
                        }
                        saved = sb2.append(saved).toString();
                    }
                    // The callback is consulted only when askCallback is true; otherwise the
                    // generated value is stored as is.
                    if (askCallback) {
                        if (this.idCallback != null) {
                            replacement = this.idCallback.onOpenUdid(null, saved);
                        }
                        if (IdUtils.isValid(replacement)) {
                            saved = replacement;
                        }
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("openudid", saved);
                    editor.apply();
                } else if (this.idCallback != null) {
                    this.idCallback.onOpenUdid(saved, null);
                }
                udid = saved;
            }
        } catch (Exception unused) {
        }
        // If combine threw, udid still holds the raw android_id here.
        if (!TextUtils.isEmpty(udid)) {
            udid = udid + this.suffix;
        }
        // Empty results are not cached, so a later call tries again.
        if (!TextUtils.isEmpty(udid)) {
            this.openUdid = udid;
        }
        return udid;
    }

    public String getCuid() {
        if (!TextUtils.isEmpty(this.cuid)) {
            return this.cuid;
        }
        try {
            String cuid = IdComposer.encodeCuid(null, DeviceInfoSource.readCuid(this.appContext, ResumeListener.provideParams()));
            if (!TextUtils.isEmpty(cuid)) {
                cuid = cuid + this.suffix;
            }
            this.cuid = cuid;
            return cuid;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public String[] getUdids() {
        // An empty array counts as not cached, so a device with no udids reads them again on every
        // call.
        if (this.udids != null && this.udids.length > 0) {
            return this.udids;
        }
        try {
            String[] udids = IdComposer.combineAll(null, DeviceInfoSource.readUdids(this.appContext, ResumeListener.provideParams()));
            if (udids == null) {
                // A null from combineAll becomes an empty array, so the suffix loop and the cache
                // still work.
                udids = new String[0];
            }
            for (int i = 0; i < udids.length; i++) {
                // A null element becomes the text "null" followed by the suffix, because Java
                // string concatenation converts null that way.
                udids[i] = udids[i] + this.suffix;
            }
            this.udids = udids;
            return udids;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public String getSerial() {
        if (!TextUtils.isEmpty(this.sn)) {
            return this.sn;
        }
        try {
            String serial = IdComposer.encodeSerial(null, DeviceInfoSource.readSerial(this.appContext, ResumeListener.provideParams()));
            if (!TextUtils.isEmpty(serial)) {
                serial = serial + this.suffix;
            }
            this.sn = serial;
            return serial;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public JSONArray getDeviceInfo() {
        if (this.deviceInfo != null) {
            return this.deviceInfo;
        }
        try {
            this.deviceInfo = DeviceInfoSource.readDeviceInfo(this.appContext, ResumeListener.provideParams());
            return this.deviceInfo;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }
}
