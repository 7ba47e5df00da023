/*
 * Forwards readings from the platform's orientation sensor to a single OnOrientationListener.
 * Events flow only between registerListener and unregisterListener, and on a device without that
 * sensor registerListener does nothing.
 */
package com.torrerio.ar.areffect;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationListener implements SensorEventListener {
    private Context context;
    private SensorManager sensorManager; // 传感器管理对象
    private Sensor orientationSensor; // 传感器对象
    private OnOrientationListener orientationListener;

    public OrientationListener(Context context) { // 构造器初始化
        this.context = context;
        initSensor();
    }

    public void setOnOrientationListener(OnOrientationListener listener) {
        orientationListener = listener;
    }

    // 初始化传感器对象
    private void initSensor() {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void registerListener() { // 注册SensorEventListener监听器
        // With no orientation sensor on the device, nothing is registered and no events ever
        // arrive.
        if (sensorManager != null && orientationSensor != null) {
            sensorManager.registerListener(this, orientationSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterListener() { // 注销SensorEventListener监听器
        sensorManager.unregisterListener(this);
    }

    // 监听传感器变化的方法
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // 当前方向
            if (orientationListener != null) {
                // Only the first value, the azimuth in degrees, is passed on, and it is dropped
                // while no listener is set.
                orientationListener.onOrientationChanged(event.values[0]);
            }
        }
    }

    // 传感器精度改变时会调用的方法
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnOrientationListener {
        /**
         * 当前方向
         */
        void onOrientationChanged(float x);
    }
}
