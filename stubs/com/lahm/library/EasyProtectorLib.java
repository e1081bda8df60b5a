/**
 * Stand-in for EasyProtector's EasyProtectorLib (com.lahm.library, not served):
 * root check (su binaries, test-keys build) and emulator check (Build fields, emulator files).
 */
package com.lahm.library;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class EasyProtectorLib {

    private static final String[] SU_PATHS = {
            "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    };

    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props"
    };

    /** @return true when the device looks rooted */
    public static boolean checkIsRoot() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            try {
                if (new File(path).exists()) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /** @return true when running in an emulator; the callback (if any) gets what was found */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String found = null;
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.contains("emulator")) {
            found = "fingerprint=" + Build.FINGERPRINT;
        } else if (model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")) {
            found = "model=" + Build.MODEL;
        } else if (manufacturer.contains("genymotion")) {
            found = "manufacturer=" + Build.MANUFACTURER;
        } else if (brand.startsWith("generic") && device.startsWith("generic")) {
            found = "brand/device=" + Build.BRAND + "/" + Build.DEVICE;
        } else if (product.equals("google_sdk") || product.startsWith("sdk_") || product.equals("sdk")
                || product.contains("vbox") || product.contains("emulator")) {
            found = "product=" + Build.PRODUCT;
        } else if (hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox")) {
            found = "hardware=" + Build.HARDWARE;
        } else {
            for (String path : EMULATOR_FILES) {
                try {
                    if (new File(path).exists()) {
                        found = "file=" + path;
                        break;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        if (found != null && callback != null) {
            callback.findEmulator(found);
        }
        return found != null;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }
}
