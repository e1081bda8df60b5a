/*
 * Turns accelerometer or linear-acceleration samples, optionally combined with a
 * magnetometer-derived orientation, into shake events for registered listeners. startListening
 * registers sensors through a shared helper and, until the first fired shake, may retune the
 * thresholds to match which sensors were granted. onSensorChanged throttles samples by intervalMs,
 * scores each one against acceleration-change, magnitude and rotation thresholds, reports a
 * progress value, and fires onShake when every gate passes. computeRotation keeps the rotation
 * delta, base and peak orientation that the next accelerometer sample reads, and reset() clears
 * the per-gesture state after each fired shake.
 */
package com.baidu.mobads.container.util.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.baidu.mobads.container.executor.BEvent;
import com.baidu.mobads.container.log.Logger;
import com.baidu.mobads.container.util.LogReport;
import com.baidu.mobads.container.util.ViewUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShakeDetector implements SensorEventListener {

    private Context context;

    private float accelThreshold = 7.0F;
    private float gyroThreshold = 6.0F;
    private int intervalMs = 190;
    /**
     * Number of qualifying samples counted since the last reset that must be reached before a
     * shake fires.
     */
    private int minCount = 1;

    /**
     * Zero leaves the rotation term out of the progress average, and the rotation gate then passes
     * because rotationDelta is a maximum of absolute values.
     */
    private float rotationThreshold = 0;
    private float delaySeconds = 0;
    /**
     * Acceleration change (the scaled accel value) that starts the delay task when delaySeconds is
     * positive.
     */
    private float deltaThreshold = 4;
    /**
     * When true, a shake also needs the orientation to pass angleThreshold and then swing back by
     * angleThreshold from the recorded peak.
     */
    private boolean rotationEnabled = false;
    private float angleThreshold = 35F;

    /**
     * The gate requires more than one sample, so the first reading, measured against zeroed last
     * values, can never fire.
     */
    private long sampleCount = 0;
    private long shakeCount = 0;
    private long lastSampleTime = 0;
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;
    /**
     * compareAndSet on this flag keeps a second startListening call from registering the sensors
     * again.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Cleared by stop(); while false, no delay task is scheduled and no shake fires.
     */
    private boolean enabled = true;
    private long cooldownMs = 1000L;
    private long lastShakeTime = 0;
    /**
     * A shake counts only while ready is true; without a delay every accepted sample sets it.
     */
    boolean ready = false;
    /**
     * Keeps at most one delay task scheduled until reset clears it.
     */
    boolean delayPending = false;

    /**
     * Set by reset(); once true, startListening no longer overrides the configured thresholds and
     * interval.
     */
    private boolean calibrated = false;

    /**
     * Largest absolute angle change in degrees from the base orientation, updated only by
     * accelerometer and magnetic events.
     */
    private float rotationDelta = 0;

    /**
     * First non-zero orientation seen; all zeros means it has not been captured yet, and reset()
     * never clears it.
     */
    private float baseAzimuth = 0;
    private float basePitch  = 0;
    private float baseRoll   = 0;

    private float deltaAzimuth = 0;
    private float deltaPitch = 0;
    private float deltaRoll = 0;

    /**
     * Orientation delta captured when rotation first reaches angleThreshold in a gesture; zero
     * azimuth and pitch mean none recorded.
     */
    private float peakAzimuth = 0;
    private float peakPitch = 0;
    private float peakRoll = 0;

    private float[] rotationMatrix = new float[9];
    private float[] orientation = new float[3];
    private final float[] quaternion = new float[4];

    private boolean shakeDetected = false;

    /**
     * Per axis, -1 when the peak lies above the base and 1 otherwise, so the swing-back test
     * expects motion back toward the base.
     */
    private int[] peakDirection = new int[3];

    /**
     * A copy-on-write list lets listeners be added or removed while sensor callbacks iterate it.
     */
    private final List<ShakeListener> listeners = new CopyOnWriteArrayList<ShakeListener>();

    /**
     * intervalMs boundaries that requestSensor maps to Android sensor delay constants.
     */
    private static final int LOW_THRESHOLD = 20;
    private static final int MID_THRESHOLD = 67;
    private static final int HIGH_THRESHOLD = 200;
    private static final int VERY_HIGH_THRESHOLD = 200;

    private SensorHelper helper;

    private View shakeView;

    private View focusView;

    /**
     * Sets accelThreshold to 10 and gyroThreshold to 6, replacing any configured values;
     * sampleCount, lastShakeTime and the base orientation are kept.
     */
    private void reset() {
        calibrated = true;
        shakeCount = 0;
        delayPending = false;
        ready = false;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
        shakeDetected = false;
        peakAzimuth = 0;
        peakPitch = 0;
        peakRoll = 0;
        accelThreshold = 10F;
        gyroThreshold = 6F;
    }

    /**
     * With a null context the helper stays null and startListening returns false.
     */
    public ShakeDetector(Context context) {
        if (context != null) {
            this.context = context;
            helper = SensorHelper.get(context);
        }
    }

    /**
     * Non-positive degrees do nothing; the task is posted to the view's message queue.
     */
    public static void postShakeFeedback(View view, final int degrees) {
        if (degrees > 0) {
            view.post(new ViewPostTask(view, degrees));
        }
    }

    /**
     * Low-pass state: each accelerometer reading keeps 80% of the previous gravity value, so a
     * first reading of 9.8 from zero gives 1.96.
     */
    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];
    final float alpha = 0.8f;

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // Both sensor types refresh the rotation state first; magnetic events then stop at the
            // type check below.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER
                    || event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                rotationDelta = computeRotation(event);
            }

            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER &&
                    event.sensor.getType() != Sensor.TYPE_LINEAR_ACCELERATION) {
                return;
            }

            try {
                long now = System.currentTimeMillis();
                // Samples closer than intervalMs to the last accepted one are dropped, and
                // lastSampleTime moves only on accepted samples.
                if (now - lastSampleTime < intervalMs) {
                    return;
                }
                lastSampleTime = now;

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                float deltaX = x - lastX;
                float deltaY = y - lastY;
                float deltaZ = z - lastZ;
                lastX = x;
                lastY = y;
                lastZ = z;
                // Change since the last accepted sample, scaled down: from (0, 0, 9.8) to (3, 4,
                // 9.8) the change is 5, giving about 3.33, below the default 7.
                double accel = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / 1.5f;
                // Magnitude of the raw reading itself rather than of its change; for an
                // accelerometer at rest it includes gravity.
                double gyro = Math.sqrt(x * x + y * y + z * z);
                int totalWeight = 0;
                float totalProgress = 0;
                sampleCount++;

                // With a delay configured, shakes only count once the delay task has run
                if (delaySeconds > 0) {
                    if (accel >= deltaThreshold && !delayPending && enabled) {
                        delayPending = true;
                        BEvent.getInstance().schedule(new ResetTask(this), (long) delaySeconds, TimeUnit.SECONDS);
                    }
                } else {
                    ready = true;
                }

                // Progress is the average of each enabled term's ratio, each capped at 1: accel
                // 3.5 of 7 gives 0.5, gyro 9.8 of 6 gives 1, so 0.75.
                if (accelThreshold > 0) {
                    totalProgress += (float)Math.min(accel / accelThreshold, 1);
                    totalWeight++;
                }
                if (gyroThreshold > 0) {
                    totalProgress += (float)Math.min(gyro / gyroThreshold, 1);
                    totalWeight++;
                }
                if (rotationThreshold > 0) {
                    totalProgress += Math.min(rotationDelta / rotationThreshold, 1);
                    totalWeight++;
                }
                // Capped at 0.9 so that listeners see 1.0 only on a fired shake.
                float overallProgress = (float)Math.min(totalProgress / totalWeight, 0.9);

                // With rotation enabled, shakeDetected stays false until computeRotation sees the
                // swing back; otherwise every sample sets it.
                if (rotationEnabled) {
                    if (rotationDelta >= angleThreshold) {
                        // The peak is captured once per gesture, since reset() zeroes it; only
                        // azimuth and pitch decide whether one exists.
                        if (peakAzimuth == 0 && peakPitch == 0) {
                            peakAzimuth = deltaAzimuth;
                            peakPitch  = deltaPitch;
                            peakRoll   = deltaRoll;
                            peakDirection[0] = peakAzimuth > baseAzimuth ? -1 : 1;
                            peakDirection[1] = peakPitch  > basePitch  ? -1 : 1;
                            peakDirection[2] = peakRoll   > baseRoll   ? -1 : 1;
                        }
                    }
                } else {
                    shakeDetected = true;
                }

                if (accel >= accelThreshold &&
                        gyro >= gyroThreshold &&
                        sampleCount > 1 &&
                        rotationDelta >= rotationThreshold &&
                        shakeDetected &&
                        ready) {

                    // Counts every qualifying sample, including ones later ignored by cooldown,
                    // the enabled flag or focus.
                    shakeCount++;

                    long nowTime = System.currentTimeMillis();
                    long sinceLastShake = nowTime - lastShakeTime;
                    // Cooldown example: last shake at 1000 ms, now 1800 ms, cooldown 1000 ms gives
                    // 800, not above 1000, so it is ignored.
                    if (enabled && sinceLastShake > cooldownMs && (shakeCount >= minCount)) {
                        lastShakeTime = nowTime;
                        overallProgress = 1.0F;
                        // Without listeners or a ready focus view nothing fires and reset() is
                        // skipped, yet lastShakeTime has already moved, starting a new cooldown.
                        if ((listeners.size() > 0) && isFocusReady()) {
                            for (ShakeListener l : listeners) {
                                l.onShake((float) accel);
                                l.onProgress(1.0F);
                            }
                            if (shakeView != null) {
                                ShakeDetector.postShakeFeedback(shakeView, 5);
                            }
                            // Runs after notifying listeners so the next gesture starts from
                            // cleared counters and peaks.
                            reset();
                        }
                    }
                }

                // Every accepted sample reports progress, so on a fired shake listeners get
                // onProgress(1.0) twice.
                for (ShakeListener l : listeners) {
                    l.onProgress(overallProgress);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            Logger.withTag("shakeManager").error(e.getMessage());
        }
    }

    /**
     * Converts the device orientation to a quaternion and back to angles, and returns the
     * largest angle change (in degrees) from the first recorded orientation.
     */
    private float computeRotation(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Exponential smoothing with alpha 0.8 for each axis of gravity.
            gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
        }

        SensorManager.getRotationMatrix(rotationMatrix, null,
                gravity, geomagnetic);

        // Fills orientation with azimuth, pitch and roll in radians, which the quaternion below is
        // built from.
        SensorManager.getOrientation(rotationMatrix, orientation);

        // Half-angle products of the three Android angles form a quaternion that is then converted
        // back into Euler angles, reusing the orientation array.
        quaternion[0] = (float) (Math.sin(orientation[1] / 2) * Math.sin(orientation[2] / 2) * Math
                .cos(orientation[0] / 2) +
                Math.cos(orientation[1] / 2) * Math.cos(orientation[2] / 2) *
                        Math.sin(orientation[0] / 2));
        quaternion[1] = (float) (Math.sin(orientation[1] / 2) * Math.cos(orientation[2] / 2) * Math
                .cos(orientation[0] / 2) +
                Math.cos(orientation[1] / 2) * Math.sin(orientation[2] / 2) *
                        Math.sin(orientation[0] / 2));
        quaternion[2] = (float) (Math.cos(orientation[1] / 2) * Math.sin(orientation[2] / 2) * Math
                .cos(orientation[0] / 2) -
                Math.sin(orientation[1] / 2) * Math.cos(orientation[2] / 2) *
                        Math.sin(orientation[0] / 2));
        quaternion[3] = (float) (Math.cos(orientation[1] / 2) * Math.cos(orientation[2] / 2) * Math
                .cos(orientation[0] / 2) -
                Math.sin(orientation[1] / 2) * Math.sin(orientation[2] / 2) *
                        Math.sin(orientation[0] / 2));


        float sin_pitch = 2 * (quaternion[3] * quaternion[1] - quaternion[2] * quaternion[0]);
        // asin is undefined outside [-1, 1], so out-of-range values are clamped to a fixed angle
        // carrying sin_pitch's sign.
        if (Math.abs(sin_pitch) >= 1) {
            orientation[0] = Math.copySign(1.57075F, sin_pitch);
        } else {
            orientation[0] = (float) Math.asin(sin_pitch);
        }
        orientation[1] = (float) Math.atan2(
                2 * (quaternion[3] * quaternion[2] + quaternion[0] * quaternion[1]),
                1 - 2 * (quaternion[1] * quaternion[1] + quaternion[2] * quaternion[2]));
        orientation[2] = (float) Math.atan2(
                2 * (quaternion[3] * quaternion[0] + quaternion[2] * quaternion[1]),
                1 - 2 * (quaternion[0] * quaternion[0] + quaternion[1] * quaternion[1]));

        float azimuth = (float) Math.toDegrees(orientation[0]);
        float pitch  = (float) Math.toDegrees(orientation[1]);
        float roll   = (float) Math.toDegrees(orientation[2]);

        // The base is captured the first time any angle is non-zero, so an all-zero orientation
        // never becomes the base.
        if (baseAzimuth == 0 && basePitch == 0 && baseRoll == 0) {
            if (azimuth != 0 || pitch != 0 || roll != 0) {
                baseAzimuth = azimuth;
                basePitch  = pitch;
                baseRoll   = roll;
            }
        }

        deltaAzimuth = azimuth - baseAzimuth;
        deltaPitch  = pitch  - basePitch;
        deltaRoll   = roll   - baseRoll;

        try {
            if (peakAzimuth != 0 || peakPitch != 0 || peakRoll != 0) {
                // Swing-back test: with angleThreshold 35, peakAzimuth 40 above base (direction
                // -1) and deltaAzimuth 3, the difference is -37, its size is at least 35 and its
                // product with -1 is positive, so a shake is detected.
                if (Math.abs(deltaAzimuth - peakAzimuth) >= angleThreshold &&
                        (deltaAzimuth - peakAzimuth) * peakDirection[0] > 0) {
                    shakeDetected = true;
                } else if (Math.abs(deltaPitch - peakPitch) >= angleThreshold &&
                        (deltaPitch - peakPitch) * peakDirection[1] > 0) {
                    shakeDetected = true;
                }
            }
        } catch (Throwable t) {
            Logger.error(t.getMessage());
        }

        // Deltas of (10, -40, 5) give 40.
        return Math.max(Math.max(Math.abs(deltaAzimuth), Math.abs(deltaPitch)), Math.abs(deltaRoll));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * start and stop also set enabled, unlike startListening and stopListening alone.
     */
    public void start() {
        enabled = true;
        startListening();
    }

    public void stop() {
        enabled = false;
        stopListening();
    }

    public boolean startListening() {
        try {
            if (helper == null) {
                return false;
            }
            // A call while already running skips registration and returns false.
            if (running.compareAndSet(false, true)) {
                sampleCount = 0;
                shakeCount = 0;
                ready = false;
                // Rotation mode registers accelerometer and magnetometer at normal delay; before
                // calibration, a missing sensor drops rotation and changes thresholds, while both
                // present with rotationThreshold set zero accel and gyro so only rotation scores.
                if (rotationThreshold > 0 || rotationEnabled) {
                    boolean enableAccel = requestSensor(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_NORMAL);
                    boolean enableCompass = requestSensor(Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_DELAY_NORMAL);
                    if(!calibrated) {
                        if (!enableAccel || !enableCompass) {
                            rotationThreshold = 0;
                            accelThreshold = 1F;
                            gyroThreshold = 10F;
                            intervalMs = 50;
                        } else if (rotationThreshold > 0) {
                            accelThreshold = 0;
                            gyroThreshold = 0;
                            intervalMs = 50;
                        }
                    }
                }

                // A delay of -1 lets requestSensor choose one from intervalMs; linear acceleration
                // is preferred and the raw accelerometer is the fallback.
                if (requestSensor(Sensor.TYPE_LINEAR_ACCELERATION, -1)) {
                    return true;
                } else {
                    return registerSensors();
                }
            }
        } catch (Throwable t) {
            helper.release(this);
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Falls back to the plain accelerometer; stops listening if it cannot be registered.
     */
    private boolean registerSensors() {
        // gyroThreshold becomes 10 whether or not the accelerometer registered.
        boolean good = false;

        if (helper != null) {
            good = requestSensor(Sensor.TYPE_ACCELEROMETER, -1);
            if (!good) {
                stopListening();
            }
            gyroThreshold = 10F;
        }
        return good;
    }

    /**
     * Registers the sensor with the given delay; a negative delay picks one from intervalMs.
     */
    private boolean requestSensor(int type, int sensorInterval) {
        boolean registered = false;
        // A non-negative value is passed straight to the helper as the sensor delay.
        if (sensorInterval >= 0) {
            try {
                registered = helper.registerSensor(this, type, sensorInterval);
            } catch (IllegalStateException e) {
                // On failure the helper releases this listener, the reason is reported, and the
                // result stays false.
                helper.release(this);
                reportFailure(e.getLocalizedMessage());
            } catch (Throwable t) {
                helper.release(this);
                reportFailure(t.getLocalizedMessage());
            }
        } else {
            try {
                // Mapping example: intervalMs 190 is below 200 and picks UI delay; 50 picks GAME
                // delay.
                if (intervalMs < LOW_THRESHOLD) {
                    registered = helper.registerSensor(this, type, SensorManager.SENSOR_DELAY_FASTEST);
                } else if (intervalMs < MID_THRESHOLD) {
                    registered = helper.registerSensor(this, type, SensorManager.SENSOR_DELAY_GAME);
                } else if (intervalMs < HIGH_THRESHOLD) {
                    registered = helper.registerSensor(this, type, SensorManager.SENSOR_DELAY_UI);
                } else {
                    registered = helper.registerSensor(this, type, SensorManager.SENSOR_DELAY_NORMAL);
                }
            } catch (IllegalStateException e) {
                helper.release(this);
                reportFailure(e.getLocalizedMessage());
            } catch (Throwable t) {
                helper.release(this);
                reportFailure(t.getLocalizedMessage());
            }
        }
        return registered;
    }

    /**
     * running is cleared in both branches, so startListening can register again afterwards.
     */
    public void stopListening() {
        try {
            if (helper != null) {
                helper.unregisterSensor(this, Sensor.TYPE_LINEAR_ACCELERATION);
                helper.unregisterSensor(this, Sensor.TYPE_GYROSCOPE);
                helper.unregisterSensor(this, Sensor.TYPE_ACCELEROMETER);
                helper.release(this);
                running.set(false);
            } else {

                SensorHelper.get(context).release(this);
                running.set(false);
                reportFailure("sensorManager is null");
            }
        } catch (Throwable t) {
            reportFailure(t.getLocalizedMessage());
            Logger.getInstance().error(t.getMessage());
        }
    }

    /**
     * Sends a log report of type 810 carrying the failure reason.
     */
    private void reportFailure(String reason) {
        LogReport.Builder.create(context).setType(810).append("reason", reason).send();
    }

    /**
     * Setters take effect on the next accepted sample, but before the first shake startListening
     * may override thresholds and interval.
     */
    public void setIntervalMs(int v) {
        this.intervalMs = v;
    }

    public void setMinCount(int v) {
        this.minCount = v;
    }

    public void setGyroThreshold(float v) {
        this.gyroThreshold = v;
    }

    public void setAccelThreshold(float v) {
        this.accelThreshold = v;
    }

    /**
     * Must be set before startListening for the accelerometer and magnetometer to be registered
     * for rotation.
     */
    public void setRotationThreshold(float v) {
        this.rotationThreshold = v;
    }

    public void setDelaySeconds(float v) {
        this.delaySeconds = v;
    }

    public void setDeltaThreshold(float v) {
        this.deltaThreshold = v;
    }

    public void setRotationEnabled(boolean v) {
        this.rotationEnabled = v;
    }

    public void setAngleThreshold(float v) {
        this.angleThreshold = v;
    }

    /**
     * Null listeners are ignored.
     */
    public void addListener(ShakeListener l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    public void removeListener(ShakeListener l) {
        listeners.remove(l);
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * When set, each fired shake posts a feedback task to this view.
     */
    public void setShakeView(View v) {
        shakeView = v;
    }

    public void setCooldownMs(long v) {
        this.cooldownMs = v;
    }

    /**
     * When set, shakes fire only while isFocusReady accepts this view.
     */
    public void setFocusView(View v) {
        focusView = v;
    }

    /**
     * 未设置焦点视图，或焦点视图具有窗口焦点且可见时，才允许认作摇动事件
     */
    private boolean isFocusReady() {
        return (focusView == null) ||
                (focusView.hasWindowFocus() &&
                        ViewUtils.getVisibleState(focusView) == View.VISIBLE);
    }
}
