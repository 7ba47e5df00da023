// Stand-in for Huawei's AR Engine (a device service that can't be had): a translation and a rotation (x, y, z, w).
package com.huawei.hiar;

public class ARPose {
    public static final ARPose IDENTITY = new ARPose(new float[]{0, 0, 0}, new float[]{0, 0, 0, 1});

    private final float[] translation;
    private final float[] rotation;

    public ARPose(float[] translation, float[] rotation) {
        this.translation = translation.clone();
        this.rotation = rotation.clone();
    }

    public void getTranslation(float[] dest, int offset) {
        System.arraycopy(translation, 0, dest, offset, 3);
    }

    public void getRotationQuaternion(float[] dest, int offset) {
        System.arraycopy(rotation, 0, dest, offset, 4);
    }

    /** The pose as a column-major 4x4 matrix. */
    public void toMatrix(float[] dest, int offset) {
        float x = rotation[0], y = rotation[1], z = rotation[2], w = rotation[3];
        float[] m = {
                1 - 2 * (y * y + z * z), 2 * (x * y + z * w), 2 * (x * z - y * w), 0,
                2 * (x * y - z * w), 1 - 2 * (x * x + z * z), 2 * (y * z + x * w), 0,
                2 * (x * z + y * w), 2 * (y * z - x * w), 1 - 2 * (x * x + y * y), 0,
                translation[0], translation[1], translation[2], 1};
        System.arraycopy(m, 0, dest, offset, 16);
    }
}
