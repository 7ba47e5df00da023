// Stand-in for Huawei's AR Engine (a device service that can't be had): a translation and a rotation.
package com.huawei.hiar;

public class ARPose {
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
}
