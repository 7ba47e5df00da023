/*
 * Immutable three-float vector. The example passes (0, 0, 1) as a rotation axis, which is up in
 * Point3D's axes.
 */
package com.torrerio.ar.areffect;

/**
 * 三维向量（方向或位置）
 */
public class Vector {
    private final float x;
    private final float y;
    private final float z;

    public Vector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
