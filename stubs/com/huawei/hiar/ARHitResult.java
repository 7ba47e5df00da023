// Stand-in for Huawei's AR Engine (a device service that can't be had): where a ray from the screen met a trackable.
package com.huawei.hiar;

public class ARHitResult {
    private final ARTrackable trackable;
    private final ARPose hitPose;
    private final float distance;

    public ARHitResult(ARTrackable trackable, ARPose hitPose, float distance) {
        this.trackable = trackable;
        this.hitPose = hitPose;
        this.distance = distance;
    }

    public ARTrackable getTrackable() {
        return trackable;
    }

    public ARPose getHitPose() {
        return hitPose;
    }

    public float getDistance() {
        return distance;
    }

    public ARAnchor createAnchor() {
        return new ARAnchor(hitPose);
    }
}
