package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ManufacturerIdDispatcherTest {
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();

    private void request() {
        new ManufacturerIdDispatcher(id -> results.add(String.valueOf(id))).requestDeviceId(RuntimeEnvironment.getApplication());
    }

    @Test
    public void unknownManufacturerIsAnsweredNullAtOnce() throws Exception {
        ShadowBuild.setManufacturer("Robolectric");
        request();
        assertEquals("null", results.poll());
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
    }

    /** With the gateway's names decoded empty, a blank manufacturer matches the first background branch. */
    @Test
    public void matchingManufacturerAnswersNullThenTheServiceIdFromTheBackground() throws Exception {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("id.service");
                reply.writeNoException();
                reply.writeString("oaid-" + code);
                return true;
            }
        };
        service.attachInterface(null, "id.service");
        shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("s", "S"), service);
        ShadowBuild.setManufacturer("");
        request();
        assertEquals("null", results.poll());
        assertEquals("oaid-1", results.poll(5, TimeUnit.SECONDS));
    }
}
