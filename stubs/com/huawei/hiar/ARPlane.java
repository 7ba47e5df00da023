// Stand-in for Huawei's AR Engine (a device service that can't be had): a detected plane, its centre pose
// and its polygon (x, z pairs in the plane's space).
package com.huawei.hiar;

import java.nio.FloatBuffer;

public class ARPlane implements ARTrackable {
    private final ARPose centerPose;
    private final float[] polygon;

    public ARPlane(ARPose centerPose, float[] polygon) {
        this.centerPose = centerPose;
        this.polygon = polygon.clone();
    }

    public ARPose getCenterPose() {
        return centerPose;
    }

    public FloatBuffer getPlanePolygon() {
        return FloatBuffer.wrap(polygon.clone());
    }
}
