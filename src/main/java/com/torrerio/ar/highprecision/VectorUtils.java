/*
 * Straight-line distance between two points, taken from the first three elements of each array.
 */
package com.torrerio.ar.highprecision;

/**
 * 向量工具
 */
class VectorUtils {
    /**
     * 两个三维点之间的距离
     */
    static float distance(float[] a, float[] b) {
        float dx = a[0] - b[0];
        float dy = a[1] - b[1];
        float dz = a[2] - b[2];
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
