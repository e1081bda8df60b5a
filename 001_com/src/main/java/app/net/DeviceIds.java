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
    private volatile JSONArray deviceInfo;

    private volatile String cuid;
    private volatile String[] udids;

    private volatile String sn;

    protected DeviceIds() {
        super(null, null);
    }

    @Override // app.net.BaseIdProvider
    public String getClientUdid() {
        if (!TextUtils.isEmpty(this.clientUdid)) {
            return this.clientUdid;
        }
        try {
            SharedPreferences sharedPreferences = PrefsHelper.get(this.appContext);
            String string = null;
            String stringCombine = sharedPreferences.getString("clientudid", null);
            if (!IdUtils.isValid(stringCombine)) {
                stringCombine = UUID.randomUUID().toString();
                if (this.idCallback != null) {
                    string = this.idCallback.onClientUdid(null, stringCombine);
                }
                if (IdUtils.isValid(string)) {
                    stringCombine = string;
                }
                SharedPreferences.Editor editorEdit = sharedPreferences.edit();
                editorEdit.putString("clientudid", stringCombine);
                editorEdit.apply();
            } else if (this.idCallback != null) {
                this.idCallback.onClientUdid(stringCombine, null);
            }
            if (!TextUtils.isEmpty(stringCombine)) {
                stringCombine = stringCombine + this.suffix;
            }
            this.clientUdid = stringCombine;
            return stringCombine;
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    @Override // app.net.BaseIdProvider
    public String getOpenUdid(boolean z) {
        if (!TextUtils.isEmpty(this.openUdid)) {
            return this.openUdid;
        }
        Context context = this.appContext;
        String str2 = null;
        String str;
        try {
            str = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e2) {
            e2.printStackTrace();
            str = null;
        }
        SharedPreferences sharedPreferences = PrefsHelper.get(this.appContext);
        String string2 = sharedPreferences.getString("openudid", null);
        try {
            if (IdUtils.isValid(str) && !"".equals(str)) {
                str = IdUtils.isValid(string2) ? IdComposer.combine(str, string2) : IdComposer.combine(null, str);
            } else {
                if (!IdUtils.isValid(string2)) {
                    SecureRandom random = new SecureRandom();
                    string2 = new BigInteger(80, random).toString(16);
                    if (string2.charAt(0) == '-') {
                        string2 = string2.substring(1);
                    }
                    // Left-pad with 'F' up to 13 characters
                    int length = 13 - string2.length();
                    if (length > 0) {
                        StringBuilder sb2 = new StringBuilder();
                        for (; length > 0; length--) {
                            sb2.append('F');
                        }
                        string2 = sb2.append(string2).toString();
                    }
                    if (z) {
                        if (this.idCallback != null) {
                            str2 = this.idCallback.onOpenUdid(null, string2);
                        }
                        if (IdUtils.isValid(str2)) {
                            string2 = str2;
                        }
                    }
                    SharedPreferences.Editor editorEdit = sharedPreferences.edit();
                    editorEdit.putString("openudid", string2);
                    editorEdit.apply();
                } else if (this.idCallback != null) {
                    this.idCallback.onOpenUdid(string2, null);
                }
                str = string2;
            }
        } catch (Exception unused) {
        }
        if (!TextUtils.isEmpty(str)) {
            str = str + this.suffix;
        }
        if (!TextUtils.isEmpty(str)) {
            this.openUdid = str;
        }
        return str;
    }

    public String getCuid() {
        if (!TextUtils.isEmpty(this.cuid)) {
            return this.cuid;
        }
        try {
            String strEncodeCuid = IdComposer.encodeCuid(null, DeviceInfoSource.readCuid(this.appContext, ResumeListener.provideParams()));
            if (!TextUtils.isEmpty(strEncodeCuid)) {
                strEncodeCuid = strEncodeCuid + this.suffix;
            }
            this.cuid = strEncodeCuid;
            return strEncodeCuid;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public String[] getUdids() {
        if (this.udids != null && this.udids.length > 0) {
            return this.udids;
        }
        try {
            String[] strArrCombineAll = IdComposer.combineAll((String[]) null, DeviceInfoSource.readUdids(this.appContext, ResumeListener.provideParams()));
            if (strArrCombineAll == null) {
                strArrCombineAll = new String[0];
            }
            for (int i2 = 0; i2 < strArrCombineAll.length; i2++) {
                strArrCombineAll[i2] = strArrCombineAll[i2] + this.suffix;
            }
            this.udids = strArrCombineAll;
            return strArrCombineAll;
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
            String strEncodeSerial = IdComposer.encodeSerial(null, DeviceInfoSource.readSerial(this.appContext, ResumeListener.provideParams()));
            if (!TextUtils.isEmpty(strEncodeSerial)) {
                strEncodeSerial = strEncodeSerial + this.suffix;
            }
            this.sn = strEncodeSerial;
            return strEncodeSerial;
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
