package com.torrerio.ar.highprecision;

import com.google.ar.core.Pose;

/**
 * 位姿工具
 */
class PoseUtils {
    /**
     * 绕坐标轴（0 为 x，1 为 y，2 为 z）旋转 radians 弧度的位姿
     */
    static Pose makeAxisRotation(int axis, float radians) {
        float[] quaternion = new float[4];
        quaternion[axis] = (float) Math.sin(radians / 2);
        quaternion[3] = (float) Math.cos(radians / 2);
        return Pose.makeRotation(quaternion);
    }
}
