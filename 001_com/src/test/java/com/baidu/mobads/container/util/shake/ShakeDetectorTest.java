/*
 * Feeds fake accelerometer and magnetic readings to ShakeDetector through ShadowSensorManager,
 * recording each shake's strength and each progress value. The detector's package is instrumented
 * to follow Robolectric's clock, and send advances that clock 200 ms before every reading.
 * Together these let the tests step through the timing gates. They cover a full swing, the minimum
 * count and the cooldown, the start delay, a focus view, weak movement, and rotation mode.
 */
package com.baidu.mobads.container.util.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The detector's package is instrumented so that its System.currentTimeMillis() follows Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.baidu.mobads.container.util.shake")
public class ShakeDetectorTest {
    private final List<Float> shakes = new ArrayList<>();
    private final List<Float> progress = new ArrayList<>();
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private ShakeDetector detector;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow lets the test add sensors, push events to registered listeners and check
        // which listeners are registered.
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        detector = new ShakeDetector(app);
        detector.addListener(new ShakeListener() {
            @Override public void onShake(float strength) { shakes.add(strength); }
            @Override public void onProgress(float p) { progress.add(p); }
        });
        // Each test starts with the clock already 1 second past the detector's creation.
        wait(1000);
    }

    /**
     * idleFor runs pending main-looper tasks and moves the clock, which the instrumented detector
     * reads as the current time.
     */
    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One accelerometer reading along x, 200 ms after the last (past the 190 ms sampling gate). */
    private void send(float x) {
        wait(200);
        // Every event carries timestamp 1, so the only spacing the detector can see comes from the
        // clock advance above.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, 0, 0}).setTimestamp(1).build());
    }

    @Test
    public void swingFromPlusToMinus12IsOneShakeWithFullProgress() {
        assertTrue(detector.startListening());
        // startListening is expected to register the detector itself as the sensor listener.
        assertTrue(sensors.hasListener(detector));
        send(12);
        send(-12);
        // One swing from 12 to -12 is expected to give a single shake of strength 16 and three
        // progress values, 0.9, 1 and 1.
        assertEquals(List.of(16f), shakes);
        assertEquals(List.of(0.9f, 1f, 1f), progress);
        detector.stop();
        assertTrue(!sensors.hasListener(detector));
    }

    @Test
    public void cooldownAndMinimumCountHoldShakesBack() {
        // With a minimum count of 2, the first swing alone fires nothing; the third reading
        // completes a second swing and fires.
        detector.setMinCount(2);
        detector.start();
        send(12);
        send(-12);
        assertEquals(0, shakes.size());
        send(12);
        assertEquals(1, shakes.size());
        // These three readings fall within the cooldown after the shake and fire nothing.
        send(-12);
        send(12);
        send(-12);
        assertEquals(1, shakes.size());
        wait(1000);
        // After waiting 1000 ms, a single further reading is enough to fire again.
        send(12);
        assertEquals(2, shakes.size());
    }

    @Test
    public void delayGateAndUnfocusedViewHoldShakesBack() {
        // The two readings sent inside the first second are ignored because of this one-second
        // delay.
        detector.setDelaySeconds(1);
        detector.start();
        send(12);
        send(-12);
        assertEquals(0, shakes.size());
        wait(1000);
        // A fresh View that was never attached to a window blocks the shake that would otherwise
        // fire here.
        detector.setFocusView(new View(RuntimeEnvironment.getApplication()));
        send(12);
        assertEquals(0, shakes.size());
        detector.setFocusView(null);
        wait(1000); // the held-back shake still started the cooldown
        send(-12);
        assertEquals(1, shakes.size());
    }

    @Test
    public void weakMovementIsNoShake() {
        detector.start();
        // Alternating 6 and -3 swings by only 9, which is expected to give no shake and keep every
        // progress value below 0.9.
        for (int i = 0; i < 4; i++) {
            send(i % 2 == 0 ? 6 : -3);
        }
        assertEquals(0, shakes.size());
        assertTrue(progress.stream().allMatch(p -> p < 0.9f));
    }

    /** Rotation mode: flat, tipped over to negative angles, then swung back the other way is one shake. */
    @Test
    public void rotationShakeStartingWithANegativeTurnIsRecognised() {
        // Rotation mode gets one magnetic reading first, followed by three accelerometer readings.
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(compass);
        detector.setRotationEnabled(true);
        detector.start();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(compass).setValues(new float[]{10, 30, -40}).setTimestamp(1).build());
        // Flat with z at 12, then tipped so x is 12, then swung so x is -12.
        for (float[] g : new float[][]{{0, 0, 12}, {12, 0, 0}, {-12, 0, 0}}) {
            wait(200);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(g).setTimestamp(1).build());
        }
        assertEquals(1, shakes.size());
    }
}
