package com.torrerio.ar.arlayer;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.ar.core.Frame;
import com.google.ar.core.Pose;
import com.google.ar.core.TrackingState;

/**
 * 由 ARCore 相机位姿与罗盘求出把会话 x 轴转向正东的偏航位姿，每帧更新
 */
class CompassHelper implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor rotationSensor;
    private final float[] rotationMatrix = new float[9];
    /** Compass heading of where the back camera looks, in degrees clockwise from north; NaN before a reading. */
    private float cameraHeading = Float.NaN;
    private float magneticAdjustment = 0;
    private Pose rotateXToEastPose = Pose.IDENTITY;

    CompassHelper(Activity activity, DisplayRotationHelper displayRotationHelper) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    void onResume() {
        if (rotationSensor != null) {
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    void onPause() {
        sensorManager.unregisterListener(this);
    }

    /**
     * 磁偏角等修正（度），加到罗盘方位上
     */
    void setMagneticAdjustMent(float value) {
        magneticAdjustment = value;
    }

    /**
     * The camera looks along the same direction in the session and on the compass, so the session
     * angle of north follows from the two; east is 90 degrees clockwise of it.
     */
    void onUpdate(Frame frame) {
        if (Float.isNaN(cameraHeading) || frame.getCamera().getTrackingState() != TrackingState.TRACKING) {
            return;
        }
        float[] forward = frame.getCamera().getPose().rotateVector(new float[]{0, 0, -1});
        if (Math.hypot(forward[0], forward[2]) < 1e-3) {
            // Looking straight up or down gives no heading.
            return;
        }
        // Angles about the session's y axis, from +x towards -z; compass headings run the other way.
        double forwardAngle = Math.toDegrees(Math.atan2(-forward[2], forward[0]));
        double eastAngle = Math.toRadians(forwardAngle + cameraHeading + magneticAdjustment - 90);
        rotateXToEastPose = Pose.makeRotation(0, (float) Math.sin(eastAngle / 2), 0, (float) Math.cos(eastAngle / 2));
    }

    /**
     * 把会话 x 轴转向正东的偏航位姿（罗盘未就绪时为单位位姿）
     */
    Pose rotateXToEastPose() {
        return rotateXToEastPose;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        // The back camera looks along the device's -z axis; its east and north parts in the world.
        cameraHeading = ((float) Math.toDegrees(Math.atan2(-rotationMatrix[2], -rotationMatrix[5])) + 360) % 360;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
