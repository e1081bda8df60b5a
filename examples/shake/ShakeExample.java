/*
 * Feeds a ShakeDetector accelerometer readings through Robolectric's shadow SensorManager and
 * prints every shake and progress report it gives. The shadow accelerometer is added before the
 * detector is built and started, and the main looper clock moves 400 ms before each reading is
 * sent to the registered listeners.
 */
package shake;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.baidu.mobads.container.util.shake.ShakeDetector;
import com.baidu.mobads.container.util.shake.ShakeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

/** A shake ad's caller: starts the detector and feeds it accelerometer readings through Robolectric's SensorManager. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.baidu.mobads.container.util.shake") // detector's clock = Robolectric's clock
public class ShakeExample {
    @Test
    public void run() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before the detector exists, so a default accelerometer is there when start()
        // registers.
        sensors.addSensor(accelerometer);
        ShakeDetector detector = new ShakeDetector(app);
        detector.addListener(new ShakeListener() {
            @Override public void onShake(float strength) { System.out.println("  shake, strength " + strength); }
            @Override public void onProgress(float progress) { System.out.println("  progress " + progress); }
        });
        detector.start();
        // x alternates sign: two readings of size 2, then three of size 12, with y and z at 0.
        for (float x : new float[]{2, -2, 12, -12, 12}) {
            // Spaces the readings 400 ms apart on the clock the detector reads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            System.out.println("accelerometer x = " + x);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{x, 0, 0}).setTimestamp(1).build());
        }
        detector.stop();
    }
}
