/*
 * Compares each accelerometer sample with the one before it. A summed change above the threshold
 * marks movement, and the first calm sample after movement calls every listener once, but only
 * when triggering is enabled and no focus is running. startListening registers for samples, and
 * disable both turns triggering off and unregisters. enable only sets the flag, so a caller must
 * also call startListening.
 */
package com.elvator.rmbread.ocr.share;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 对焦触发器：加速度传感器发现手机移动后又停稳时，通知监听者对焦。
 * <p>
 * The camera calls startFocus when it starts a focus and reset when the focus is over; while one
 * is running no new trigger is sent.
 */
public class FocusController implements SensorEventListener {
    /** 加速度变化超过此值视为移动（m/s²） */
    private static final float MOVE_THRESHOLD = 1.4f;

    public interface FocusListener {
        void onFocusTrigger();
    }

    private final SensorManager sensorManager;
    /**
     * Listeners are never removed, and a listener added twice is called twice.
     */
    private final List<FocusListener> listeners = new ArrayList<>();
    private boolean enabled = false;
    private boolean focusing = false;
    private boolean moved = false;
    private float lastX, lastY, lastZ;
    private boolean hasLast = false;

    private FocusController(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static FocusController create(Activity activity) {
        return new FocusController(activity);
    }

    public void addListener(FocusListener listener) {
        listeners.add(listener);
    }

    /**
     * Clearing hasLast makes the next sample only a baseline, so the change across the focus time
     * cannot count as movement.
     */
    public void reset() {
        focusing = false;
        moved = false;
        hasLast = false;
    }

    public boolean isFocusing() {
        return focusing;
    }

    public void startFocus() {
        focusing = true;
    }

    public void startListening() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Unregistering first means that a repeated call replaces the old registration instead
            // of adding a second one.
            sensorManager.unregisterListener(this);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (hasLast) {
            // Changes of 0.5, 0.6 and 0.4 on the three axes sum to 1.5, which is above 1.4, so the
            // phone counts as moving. Changes of 0.3 each sum to 0.9, which counts as calm and can
            // fire a trigger.
            float delta = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
            if (delta > MOVE_THRESHOLD) {
                // moved stays true while focusing or disabled, so a trigger can still fire on the
                // first calm sample afterwards unless reset clears it.
                moved = true;
            } else if (moved && enabled && !focusing) {
                // 移动后停稳：触发一次对焦
                moved = false;
                for (FocusListener listener : listeners) {
                    listener.onFocusTrigger();
                }
            }
        }
        // The previous values are replaced on every sample, so the change is always measured
        // between neighbouring samples, not from a fixed resting position.
        lastX = x;
        lastY = y;
        lastZ = z;
        hasLast = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
