package com.torrerio.ar.arlayer;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 相机视线的方位角（度，0~360，正北为 0，顺时针），由旋转矢量传感器得到
 */
class OrientationProvider implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor rotationSensor;
    private final float[] rotationMatrix = new float[9];
    private float azimuth = 0;

    OrientationProvider(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    void start() {
        if (rotationSensor != null) {
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    void stop() {
        sensorManager.unregisterListener(this);
    }

    float getAzimuth() {
        return azimuth;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        azimuth = cameraHeading(rotationMatrix);
    }

    /**
     * 后置相机视线的方位角（度，0~360，正北为 0，顺时针），由设备旋转矩阵求得
     */
    static float cameraHeading(float[] rotationMatrix) {
        // The back camera looks along the device's -z axis; its east and north parts in the world.
        return ((float) Math.toDegrees(Math.atan2(-rotationMatrix[2], -rotationMatrix[5])) + 360) % 360;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
