// Stand-in for the forked scene-graph renderer's Vector3Evaluator: linear interpolation for animators.
package com.google.are.sceneform.math;

import android.animation.TypeEvaluator;

public class Vector3Evaluator implements TypeEvaluator<Vector3> {
    @Override
    public Vector3 evaluate(float fraction, Vector3 startValue, Vector3 endValue) {
        return Vector3.lerp(startValue, endValue, fraction);
    }
}
