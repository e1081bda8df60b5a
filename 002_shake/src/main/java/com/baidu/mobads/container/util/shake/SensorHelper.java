package com.baidu.mobads.container.util.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** The app's SensorManager: registers a listener for one sensor type, unregisters it, releases it from all. */
public class SensorHelper {
    private final SensorManager sensorManager;

    private SensorHelper(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static SensorHelper get(Context context) {
        return new SensorHelper(context);
    }

    /** False when the device has no sensor of this type. */
    public boolean registerSensor(SensorEventListener listener, int type, int delay) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        return sensor != null && sensorManager.registerListener(listener, sensor, delay);
    }

    public void unregisterSensor(SensorEventListener listener, int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            sensorManager.unregisterListener(listener, sensor);
        }
    }

    public void release(SensorEventListener listener) {
        sensorManager.unregisterListener(listener);
    }
}
