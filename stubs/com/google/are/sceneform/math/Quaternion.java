// Stand-in for the forked scene-graph renderer's Quaternion (the renderer can't be had): real rotation maths.
// multiply(a, b) applies b first; angles are in degrees; lookRotation turns -Z (Vector3.forward()) onto
// the given direction.
package com.google.are.sceneform.math;

public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w = 1;

    public Quaternion() {
    }

    public Quaternion(float x, float y, float z, float w) {
        set(x, y, z, w);
    }

    public Quaternion(Quaternion q) {
        set(q.x, q.y, q.z, q.w);
    }

    public Quaternion(Vector3 axis, float angle) {
        set(axisAngle(axis, angle));
    }

    public void set(Quaternion q) {
        set(q.x, q.y, q.z, q.w);
    }

    /** Sets and normalizes. */
    public void set(float x, float y, float z, float w) {
        float length = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        if (length == 0) {
            this.x = this.y = this.z = 0;
            this.w = 1;
            return;
        }
        this.x = x / length;
        this.y = y / length;
        this.z = z / length;
        this.w = w / length;
    }

    public Quaternion normalized() {
        return new Quaternion(x, y, z, w);
    }

    public Quaternion inverted() {
        return new Quaternion(-x, -y, -z, w);
    }

    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        Vector3 n = axis.normalized();
        double half = Math.toRadians(degrees) / 2;
        float s = (float) Math.sin(half);
        return new Quaternion(n.x * s, n.y * s, n.z * s, (float) Math.cos(half));
    }

    /** The rotation a * b, which applies b first. */
    public static Quaternion multiply(Quaternion a, Quaternion b) {
        return new Quaternion(
                a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y,
                a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x,
                a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w,
                a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z);
    }

    public static Vector3 rotateVector(Quaternion q, Vector3 v) {
        Vector3 u = new Vector3(q.x, q.y, q.z);
        Vector3 t = Vector3.cross(u, v).scaled(2);
        return Vector3.add(Vector3.add(v, t.scaled(q.w)), Vector3.cross(u, t));
    }

    public static float dot(Quaternion a, Quaternion b) {
        return a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w;
    }

    public static Quaternion slerp(Quaternion a, Quaternion b, float t) {
        float cos = dot(a, b);
        Quaternion end = b;
        if (cos < 0) {
            cos = -cos;
            end = new Quaternion(-b.x, -b.y, -b.z, -b.w);
        }
        float wa = 1 - t;
        float wb = t;
        if (cos < 0.9995f) {
            double angle = Math.acos(cos);
            double sin = Math.sin(angle);
            wa = (float) (Math.sin((1 - t) * angle) / sin);
            wb = (float) (Math.sin(t * angle) / sin);
        }
        return new Quaternion(a.x * wa + end.x * wb, a.y * wa + end.y * wb,
                a.z * wa + end.z * wb, a.w * wa + end.w * wb);
    }

    /** Degrees about x, y and z; applies z first, then x, then y, as the renderer composes it. */
    public static Quaternion eulerAngles(Vector3 degrees) {
        Quaternion qX = axisAngle(Vector3.right(), degrees.x);
        Quaternion qY = axisAngle(Vector3.up(), degrees.y);
        Quaternion qZ = axisAngle(Vector3.back(), degrees.z);
        return multiply(multiply(qY, qX), qZ);
    }

    public static Quaternion lookRotation(Vector3 forwardInWorld, Vector3 desiredUpInWorld) {
        Vector3 back = forwardInWorld.normalized().negated();
        Vector3 right = Vector3.cross(desiredUpInWorld, back).normalized();
        Vector3 up = Vector3.cross(back, right);
        // Columns right, up, back of a rotation matrix, to a quaternion.
        float m00 = right.x, m01 = up.x, m02 = back.x;
        float m10 = right.y, m11 = up.y, m12 = back.y;
        float m20 = right.z, m21 = up.z, m22 = back.z;
        float trace = m00 + m11 + m22;
        if (trace > 0) {
            float s = (float) Math.sqrt(trace + 1) * 2;
            return new Quaternion((m21 - m12) / s, (m02 - m20) / s, (m10 - m01) / s, s / 4);
        } else if (m00 > m11 && m00 > m22) {
            float s = (float) Math.sqrt(1 + m00 - m11 - m22) * 2;
            return new Quaternion(s / 4, (m01 + m10) / s, (m02 + m20) / s, (m21 - m12) / s);
        } else if (m11 > m22) {
            float s = (float) Math.sqrt(1 + m11 - m00 - m22) * 2;
            return new Quaternion((m01 + m10) / s, s / 4, (m12 + m21) / s, (m02 - m20) / s);
        }
        float s = (float) Math.sqrt(1 + m22 - m00 - m11) * 2;
        return new Quaternion((m02 + m20) / s, (m12 + m21) / s, s / 4, (m10 - m01) / s);
    }

    @Override
    public String toString() {
        return "[x=" + x + ", y=" + y + ", z=" + z + ", w=" + w + "]";
    }
}
