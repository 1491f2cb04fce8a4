/*
 * Turns accelerometer readings into shake callbacks. Readings that arrive within 70 ms of the last
 * accepted one are dropped, each accepted reading is compared with the previous accepted one, and
 * a fast enough change fires the listener. Listening begins in the constructor, so stop() must be
 * called to release the sensor.
 */
package com.evrevex.qushimarket.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇监听：监听加速度传感器，晃动速度超过阈值时回调 onShake（主线程）。
 * 创建后即开始监听，stop() 停止，start() 重新开始。
 */
public class ShakeListener implements SensorEventListener {

    // 速度阈值，晃动速度超过这个值才算摇一摇
    private static final int SPEED_THRESHOLD = 3000;
    // 两次检测的时间间隔（毫秒）
    private static final int UPDATE_INTERVAL_TIME = 70;

    private SensorManager sensorManager;
    private OnShakeListener onShakeListener;

    /**
     * The last accepted reading and its uptime all start at zero, so the first reading is measured
     * against zeros over the whole uptime.
     */
    private float lastX, lastY, lastZ;
    private long lastUpdateTime;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        start();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    /**
     * 开始监听
     */
    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * 停止监听
     */
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = SystemClock.uptimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < UPDATE_INTERVAL_TIME) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        // Stored only after the interval check, so dropped readings never shift the baseline.
        lastUpdateTime = currentUpdateTime;
        lastX = x;
        lastY = y;
        lastZ = z;
        // Change magnitude per millisecond, scaled by 10000; e.g. a change of length 21 over 70 ms
        // gives 21 / 70 * 10000 = 3000, just enough to fire.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
