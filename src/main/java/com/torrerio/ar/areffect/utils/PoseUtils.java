/*
 * Converts rotations between Euler angles in degrees, Sceneform quaternions, and 3x3 rotation
 * matrices stored row-major in nine floats (element r*3+c). Each method is a standalone formula,
 * and quaternions are built and read as (x, y, z, w).
 */
package com.torrerio.ar.areffect.utils;

import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;

/**
 * 该工具类,集合欧拉角,四元数,旋转矩阵三者互相转换的方法
 */
public class PoseUtils {
    /**
     * 欧拉 -> 四元数
     */
    public static Quaternion toQuaternion(float x, float y, float z) {
        // Abbreviations for the various angular functions
        float q0, q1, q2, q3;
        // Angles arrive in degrees and are halved before the trig calls. For x=90, y=z=0 this
        // gives cr=sr≈0.7071, cp=cy=1, sp=sy=0, so the result is (0.7071, 0, 0, 0.7071), with q3
        // in the w slot.
        float cr = (float) Math.cos(Math.toRadians(x / 2));
        float cp = (float) Math.cos(Math.toRadians(y / 2));
        float cy = (float) Math.cos(Math.toRadians(z / 2));
        float sr = (float) Math.sin(Math.toRadians(x / 2));
        float sp = (float) Math.sin(Math.toRadians(y / 2));
        float sy = (float) Math.sin(Math.toRadians(z / 2));
        q0 = sr * cp * cy - cr * sp * sy;
        q1 = cr * sp * cy + sr * cp * sy;
        q2 = cr * cp * sy - sr * sp * cy;
        q3 = cp * cy * cr + sp * sy * sr;
        return new Quaternion(q0, q1, q2, q3);
    }

    /**
     * 四元数 -> 欧拉
     */
    public static Vector3 toEulerAngle(Quaternion quaternion) {
        float x, y, z;
        //x (Bank)
        double sinr_cosp = 2 * (quaternion.w * quaternion.x + quaternion.y * quaternion.z);
        double cosr_cosp = 1 - 2 * (quaternion.x * quaternion.x + quaternion.y * quaternion.y);
        // atan2 takes the signs of both terms, so x and, below, z cover the full -180..180 degree
        // range.
        x = (float) Math.toDegrees(Math.atan2(sinr_cosp, cosr_cosp));
        // y (Attitude)
        double sinp = 2 * (quaternion.w * quaternion.y - quaternion.x * quaternion.z);
        // asin limits y to -90..90 degrees.
        y = (float) Math.toDegrees(Math.asin(sinp));
        // z (Heading)
        double siny_cosp = 2 * (quaternion.w * quaternion.z + quaternion.x * quaternion.y);
        double cosy_cosp = 1 - 2 * (quaternion.y * quaternion.y + quaternion.z * quaternion.z);
        z = (float) Math.toDegrees(Math.atan2(siny_cosp, cosy_cosp));
        return new Vector3(x, y, z);
    }

    /**
     * 旋转矩阵 -> 欧拉
     */
    public static Vector3 toEulerAngle(float[] rotationMatrix) {
        float[] eulerAngles = new float[3];
        // Reads elements (2,1), (2,2), (2,0) and (1,0) of the row-major matrix, so only indices 0,
        // 3, 6, 7 and 8 are used. The identity matrix gives 0, 0, 0.
        eulerAngles[0] = (float) Math.toDegrees(Math.atan2(rotationMatrix[7], rotationMatrix[8]));
        eulerAngles[1] = (float) Math
                .toDegrees(Math.atan2(-rotationMatrix[6], Math.sqrt(rotationMatrix[7] * rotationMatrix[7] + rotationMatrix[8] * rotationMatrix[8])));
        eulerAngles[2] = (float) Math.toDegrees(Math.atan2(rotationMatrix[3], rotationMatrix[0]));
        return new Vector3(eulerAngles[0], eulerAngles[1], eulerAngles[2]);
    }

    /**
     * 四元数 -> 旋转矩阵
     */
    public static float[] toRotationMatrix(Quaternion quaternion) {
        float[] rot = new float[9];
        // Row 0 holds elements 0..2, row 1 elements 3..5, and row 2 elements 6..8. The quaternion
        // (0, 0, 0, 1) yields the identity matrix.
        rot[0] = 1 - 2 * quaternion.y * quaternion.y - 2 * quaternion.z * quaternion.z;
        rot[1] = 2 * quaternion.x * quaternion.y - 2 * quaternion.w * quaternion.z;
        rot[2] = 2 * quaternion.x * quaternion.z + 2 * quaternion.w * quaternion.y;
        rot[3] = 2 * quaternion.x * quaternion.y + 2 * quaternion.w * quaternion.z;
        rot[4] = 1 - 2 * quaternion.x * quaternion.x - 2 * quaternion.z * quaternion.z;
        rot[5] = 2 * quaternion.y * quaternion.z - 2 * quaternion.w * quaternion.x;
        rot[6] = 2 * quaternion.x * quaternion.z - 2 * quaternion.w * quaternion.y;
        rot[7] = 2 * quaternion.y * quaternion.z + 2 * quaternion.w * quaternion.x;
        rot[8] = 1 - 2 * quaternion.x * quaternion.x - 2 * quaternion.y * quaternion.y;

        return rot;
    }

    /**
     * 旋转矩阵 -> 四元数
     */
    public static Quaternion toQuaternion(float[] rotationMatrix) {
        // w comes from the trace. The identity has trace 3, so qw = sqrt(4)/2 = 1 and x, y, z
        // below are all 0.
        float qw = (float) (Math.sqrt(1 + rotationMatrix[0] + rotationMatrix[4] + rotationMatrix[8]) / 2);
        // The negated test also sends NaN into this branch, which happens when rounding makes 1
        // plus the trace slightly negative.
        if (!(qw > 1e-3f)) {
            // Near a half turn w is about 0, so the largest diagonal element gives the axis instead.
            float[] m = rotationMatrix;
            // For a half turn about x the matrix is diag(1, -1, -1). Here m[0] is largest, s =
            // sqrt(4)*2 = 4, and the result is (1, 0, 0, 0).
            if (m[0] >= m[4] && m[0] >= m[8]) {
                float s = (float) Math.sqrt(1 + m[0] - m[4] - m[8]) * 2;
                return new Quaternion(s / 4, (m[1] + m[3]) / s, (m[2] + m[6]) / s, (m[7] - m[5]) / s);
            } else if (m[4] >= m[8]) {
                float s = (float) Math.sqrt(1 + m[4] - m[0] - m[8]) * 2;
                return new Quaternion((m[1] + m[3]) / s, s / 4, (m[5] + m[7]) / s, (m[2] - m[6]) / s);
            }
            float s = (float) Math.sqrt(1 + m[8] - m[0] - m[4]) * 2;
            return new Quaternion((m[2] + m[6]) / s, (m[5] + m[7]) / s, s / 4, (m[3] - m[1]) / s);
        }
        float x = (rotationMatrix[7] - rotationMatrix[5]) / (4 * qw);
        float y = (rotationMatrix[2] - rotationMatrix[6]) / (4 * qw);
        float z = (rotationMatrix[3] - rotationMatrix[1]) / (4 * qw);
        return new Quaternion(x, y, z, qw);
    }

}
