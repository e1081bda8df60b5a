package app.net;

import android.content.Context;

import com.bytedance.bdinstall.InstallConfig;
import com.bytedance.bdinstall.InstallEnvironment;

/** Base of bdinstall's collectors: set up (onInit) when made, started by onStart, with the device-id provider. */
abstract class BaseCollector {
    protected final Context appContext;
    protected final InstallConfig config;
    protected final InstallEnvironment environment;
    protected final BaseIdProvider idProvider = new DeviceIds();

    BaseCollector(Context context, InstallConfig config, InstallEnvironment environment) {
        this.appContext = context.getApplicationContext();
        this.config = config;
        this.environment = environment;
        onInit();
    }

    protected void onInit() {
    }

    public void onStart() {
    }
}
