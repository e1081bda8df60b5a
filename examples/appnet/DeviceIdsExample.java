/*
 * Runs the app.net device-id classes once under Robolectric and prints each result: the client and
 * open udids from one DeviceIds and then from new instances, a resume seen through the tracker's
 * listener, an id from the manufacturer dispatcher, and whether an OaidCollector's provider is
 * ready after a provider returning true is installed.
 */
package app.net;

import android.app.Activity;

import com.bytedance.bdinstall.InstallConfig;
import com.bytedance.bdinstall.InstallDependencies;
import com.bytedance.bdinstall.InstallEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** app.net's caller: reads the device ids, follows resumes, asks the manufacturer's id service, starts the OAID collector. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdsExample {
    @Test
    public void run() {
        DeviceIds ids = new DeviceIds();
        System.out.println("client udid " + ids.getClientUdid() + ", open udid " + ids.getOpenUdid(true));
        // The new instances print next to the first line's values, so matching ids show they
        // outlive a single object.
        System.out.println("again, from the preferences: " + new DeviceIds().getClientUdid() + ", " + new DeviceIds().getOpenUdid(true));
        ActivityTracker tracker = ResumeListener.provideParams();
        tracker.setListener(() -> System.out.println("resumed; foreground " + tracker.isForeground()));
        // setup() takes the activity through create, start and resume, so the listener registered
        // just above has a resume to report.
        Robolectric.buildActivity(Activity.class).setup();
        System.out.println("udids " + Arrays.toString(ids.getUdids()) + " (none without phone ids), device " + ids.getDeviceInfo());
        new ManufacturerIdDispatcher(id -> System.out.println("manufacturer id: " + id))
                .requestDeviceId(RuntimeEnvironment.getApplication());
        InstallDependencies.set((OaidSupport.Provider) () -> true);
        OaidCollector collector = new OaidCollector(RuntimeEnvironment.getApplication(), new InstallConfig(), new InstallEnvironment());
        collector.onStart();
        System.out.println("collector's id provider ready: " + collector.idProvider.isReady());
    }
}
