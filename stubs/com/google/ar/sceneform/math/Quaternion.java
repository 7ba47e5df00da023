// Stand-in for the original scene-graph renderer's Quaternion (the renderer can't be had): the forked stand-in's
// rotation maths, under the original package's type.
package com.google.ar.sceneform.math;

public class Quaternion extends com.google.are.sceneform.math.Quaternion {
    public Quaternion(com.google.are.sceneform.math.Quaternion q) {
        super(q);
    }

    public static Quaternion eulerAngles(Vector3 degrees) {
        return new Quaternion(com.google.are.sceneform.math.Quaternion.eulerAngles(degrees));
    }

    public static Quaternion lookRotation(Vector3 forwardInWorld, Vector3 desiredUpInWorld) {
        return new Quaternion(com.google.are.sceneform.math.Quaternion.lookRotation(forwardInWorld, desiredUpInWorld));
    }

    public static Quaternion multiply(Quaternion a, Quaternion b) {
        return new Quaternion(com.google.are.sceneform.math.Quaternion.multiply(a, b));
    }
}
