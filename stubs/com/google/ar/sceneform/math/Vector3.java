// Stand-in for the original scene-graph renderer's Vector3 (the renderer can't be had): the forked stand-in's
// vector maths, under the original package's type.
package com.google.ar.sceneform.math;

public class Vector3 extends com.google.are.sceneform.math.Vector3 {
    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        super(x, y, z);
    }

    public Vector3(com.google.are.sceneform.math.Vector3 v) {
        super(v);
    }

    public static Vector3 up() {
        return new Vector3(com.google.are.sceneform.math.Vector3.up());
    }

    public static Vector3 subtract(Vector3 a, Vector3 b) {
        return new Vector3(com.google.are.sceneform.math.Vector3.subtract(a, b));
    }

    @Override
    public Vector3 normalized() {
        return new Vector3(super.normalized());
    }
}
