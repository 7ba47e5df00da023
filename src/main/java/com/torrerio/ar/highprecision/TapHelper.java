package com.torrerio.ar.highprecision;

import android.content.Context;

import com.google.ar.core.Frame;
import com.google.ar.core.Pose;
import com.google.ar.core.TrackingState;
import com.torrerio.ar.arlayer.DisplayRotationHelper;

/**
 * 每帧由相机朝向求出偏航旋转，使十字准星在平面上转向相机的视线方向
 */
class TapHelper {
    private Pose rotationPose = Pose.IDENTITY;
    private boolean resumed;

    TapHelper(Context context, DisplayRotationHelper displayRotationHelper) {
    }

    void onResume() {
        resumed = true;
    }

    void onPause() {
        resumed = false;
    }

    void update(Frame frame) {
        if (!resumed || frame.getCamera().getTrackingState() != TrackingState.TRACKING) {
            return;
        }
        float[] forward = frame.getCamera().getDisplayOrientedPose().rotateVector(new float[]{0, 0, -1});
        if (Math.hypot(forward[0], forward[2]) < 1e-3) {
            // Looking straight up or down keeps the last rotation.
            return;
        }
        // The yaw about y that turns the model's -z onto the camera's horizontal view direction.
        rotationPose = PoseUtils.makeAxisRotation(1, (float) Math.atan2(-forward[0], -forward[2]));
    }

    /**
     * 当前的偏航旋转位姿
     */
    Pose getRotationPose() {
        return rotationPose;
    }
}
