/*
 * Static helpers for vector math: normalizing and rotating 2D vectors, a three-component dot
 * product, and a triangle area built on Vector32.
 */
package com.torrerio.ar.arcartograph;

class VectorMath {

    public static float[] normalize(float[] vector) {
        float[] results = new float[2];
        // Divides by the 2D length, so (3, 4) gives (0.6, 0.8).
        results[0] = (float) (vector[0] / Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1]));
        results[1] = (float) (vector[1] / Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1]));
        return results;
    }

    public static float[] ROTATION_90 = new float[]{
            0, -1,
            1, 0
    };

    public static float[] rotate90(float[] vector) {
        float[] results = new float[2];
        // (x, y) becomes (-y, x); for example (1, 0) becomes (0, 1).
        results[0] = vector[0] * ROTATION_90[0] + vector[1] * ROTATION_90[1];
        results[1] = vector[0] * ROTATION_90[2] + vector[1] * ROTATION_90[3];
        return results;
    }

    public static float dot(float[] vector1, float[] vector2) {
        return vector1[0] * vector2[0] + vector1[1] * vector2[1] + vector1[2] * vector2[2];
    }

    /**
     * 由两边长度及夹角正弦求三角形面积，顶点1为两边的公共顶点
     */
    public static float triangleArea(Vector32 vertex1, Vector32 vertex2, Vector32 vertex3) {
        Vector32 vector1 = Vector32.vectorBetween(vertex1, vertex2);
        Vector32 vector2 = Vector32.vectorBetween(vertex1, vertex3);

        float a = vector1.length();
        float b = vector2.length();
        float ab = a * b;
        float p = 0.5f * ab;

        // Holds 1 - cos², which is sin² of the angle at vertex1. With sides 3 and 4 at a right
        // angle, the area is 0.5 × 12 × 1 = 6.
        double sin_Alpha = 1.0 - Math.pow(Vector32.dot(vector1, vector2) / ab, 2);

        return p * (float) Math.sqrt(sin_Alpha);
    }
}
