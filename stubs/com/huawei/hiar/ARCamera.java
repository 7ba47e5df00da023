// Stand-in for Huawei's AR Engine (a device service that can't be had): the device camera of a frame. No device is here, so it is
// not tracking and stays at the origin, with a perspective projection of 60 degrees.
package com.huawei.hiar;

public class ARCamera {
    private final ARPose pose;
    private final ARTrackable.TrackingState trackingState;

    ARCamera(ARPose pose, ARTrackable.TrackingState trackingState) {
        this.pose = pose;
        this.trackingState = trackingState;
    }

    public ARTrackable.TrackingState getTrackingState() {
        return trackingState;
    }

    public ARPose getDisplayOrientedPose() {
        return pose;
    }

    public void getProjectionMatrix(float[] dest, int offset, float near, float far) {
        android.opengl.Matrix.perspectiveM(dest, offset, 60, 1, near, far);
    }
}
