/*
 * Checks how device ids are fetched from vendor services. ManufacturerIdDispatcher answers through
 * a callback whose results are queued as strings, with null shown as "null", so answers from any
 * thread can be awaited with timeouts. Robolectric's bindService is set up to hand back a local
 * Binder whose onTransact writes the reply. One test expects an unknown manufacturer to get a
 * single immediate null. Another expects a matching manufacturer to get a null plus the service's
 * id from a background thread. The last two cover an explicit fetcher reading the id after
 * connection and a refused binding being unbound.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ManufacturerIdDispatcherTest {
    /**
     * A blocking queue lets the test wait with poll timeouts for answers written by background
     * threads.
     */
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();

    private void request() {
        new ManufacturerIdDispatcher(id -> results.add(String.valueOf(id))).requestDeviceId(RuntimeEnvironment.getApplication());
    }

    @Test
    public void unknownManufacturerIsAnsweredNullAtOnce() throws Exception {
        ShadowBuild.setManufacturer("Robolectric");
        request();
        assertEquals("null", results.poll());
        // Waiting 300 ms with no second answer shows that nothing else is sent later.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
    }

    /** With the gateway's names decoded empty, a blank manufacturer matches the first background branch. */
    @Test
    public void matchingManufacturerAnswersNullAndTheServiceIdFromTheBackground() throws Exception {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Fails the transaction unless the caller wrote the "id.service" interface token
                // first.
                data.enforceInterface("id.service");
                reply.writeNoException();
                // Echoing the transaction code means "oaid-1" below proves the fetcher used code
                // 1.
                reply.writeString("oaid-" + code);
                return true;
            }
        };
        // With a null owner, queryLocalInterface yields no local object, so the caller has to go
        // through transact and onTransact.
        service.attachInterface(null, "id.service");
        // Here onServiceConnected runs inside bindService itself, without waiting for the main
        // looper.
        shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("s", "S"), service);
        ShadowBuild.setManufacturer("");
        request();
        List<String> answers = Arrays.asList(results.poll(5, TimeUnit.SECONDS), results.poll(5, TimeUnit.SECONDS));
        Collections.sort(answers); // the background thread, started first, may answer before the null does
        assertEquals(Arrays.asList("null", "oaid-1"), answers);
    }

    /** The explicit fetcher (on its own thread, as the dispatcher runs it) reads the id once the connection comes in. */
    @Test
    public void explicitFetcherReadsTheIdOnceConnected() throws Exception {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString("oaid");
                return true;
            }
        };
        service.attachInterface(null, "id.service");
        // Without the direct-connection setting, the connection is delivered through the main
        // looper, so the loop below idles it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("s", "S"), service);
        new Thread(() -> new ExplicitServiceIdFetcher(RuntimeEnvironment.getApplication()).fetch(results::add)).start();
        // Up to 50 rounds of 100 ms, about 5 seconds, stopping once an answer arrives.
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("oaid", results.poll());
    }

    /** A vendor service the app may not bind (SecurityException) ends the fetch and lets the connection go. */
    @Test
    public void refusedBindingIsCaughtAndUnbound() throws Exception {
        // Every bindService in this test throws this exception.
        shadowOf(RuntimeEnvironment.getApplication()).setThrowInBindService(new SecurityException("not exported"));
        ServiceFetcher fetcher = new ServiceFetcher(RuntimeEnvironment.getApplication());
        fetcher.fetch(results::add);
        // The fetcher is itself the service connection, so it is looked for among the connections
        // that have been unbound.
        for (int i = 0; i < 50 && !shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(fetcher); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(fetcher));
    }
}
