/*
 * Mutable point in metres with public fields: x east (right), y north (ahead), z up.
 */
package com.torrerio.ar;

/**
 * 三维点，x 向东（右），y 向北（前），z 向上，单位米
 */
public class Point3D {
    public float x;
    public float y;
    public float z;

    public Point3D() {
    }

    public Point3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the three coordinates, so the new point changes independently of its source.
     */
    public Point3D(Point3D point3D) {
        this(point3D.x, point3D.y, point3D.z);
    }

    @Override
    public String toString() {
        return "Point3D{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
