/*
 * Collector that, after the base setup, loads OaidManager for the app context when the OaidSupport
 * provider from InstallDependencies reports that it is enabled. On start it starts the id provider
 * unless it is already ready.
 */
package app.net;

import android.content.Context;

import com.bytedance.bdinstall.InstallConfig;
import com.bytedance.bdinstall.InstallDependencies;
import com.bytedance.bdinstall.InstallEnvironment;
import com.bytedance.bdinstall.oaid.OaidManager;

public class OaidCollector extends BaseCollector {
    public OaidCollector(Context context, InstallConfig installConfig, InstallEnvironment installEnvironment) {
        super(context, installConfig, installEnvironment);
    }

    @Override // app.net.BaseCollector
    protected void onInit() {
        super.onInit();
        // The cast requires InstallDependencies.get() to return an OaidSupport.Provider; any other
        // type throws ClassCastException.
        if (((OaidSupport.Provider) InstallDependencies.get()).isEnabled()) {
            OaidManager.get(this.appContext).load();
        }
    }

    @Override // app.net.BaseCollector
    public void onStart() {
        super.onStart();
        // The readiness check keeps repeated onStart calls from starting the provider again.
        if (!this.idProvider.isReady()) {
            this.idProvider.start();
        }
    }
}
