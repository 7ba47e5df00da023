// Stand-in for Huawei's AR Engine (a device service that can't be had): a detected plane, its centre pose and its polygon (x, z pairs
// in the plane's space).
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

    /** Whether the pose, taken into the plane's space, lies inside its polygon. */
    public boolean isPoseInPolygon(ARPose pose) {
        float[] center = new float[16];
        float[] inverse = new float[16];
        centerPose.toMatrix(center, 0);
        android.opengl.Matrix.invertM(inverse, 0, center, 0);
        float[] world = new float[4];
        pose.getTranslation(world, 0);
        world[3] = 1;
        float[] local = new float[4];
        android.opengl.Matrix.multiplyMV(local, 0, inverse, 0, world, 0);
        boolean inside = false;
        for (int i = 0, j = polygon.length - 2; i < polygon.length; j = i, i += 2) {
            if ((polygon[i + 1] > local[2]) != (polygon[j + 1] > local[2]) && local[0]
                    < (polygon[j] - polygon[i]) * (local[2] - polygon[i + 1]) / (polygon[j + 1] - polygon[i + 1]) + polygon[i]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
