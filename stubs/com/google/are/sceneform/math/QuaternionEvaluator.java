// Stand-in for the forked scene-graph renderer's QuaternionEvaluator: spherical interpolation for animators.
package com.google.are.sceneform.math;

import android.animation.TypeEvaluator;

public class QuaternionEvaluator implements TypeEvaluator<Quaternion> {
    @Override
    public Quaternion evaluate(float fraction, Quaternion startValue, Quaternion endValue) {
        return Quaternion.slerp(startValue, endValue, fraction);
    }
}
