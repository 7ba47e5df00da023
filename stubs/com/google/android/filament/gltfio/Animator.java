// Stand-in for Filament's gltfio Animator (a renderer that can't be had): the animations of an asset and
// their durations; applying one draws nothing.
package com.google.android.filament.gltfio;

public class Animator {
    private final float[] durations;

    Animator(float[] durations) {
        this.durations = durations;
    }

    public int getAnimationCount() {
        return durations.length;
    }

    public float getAnimationDuration(int animationIndex) {
        return durations[animationIndex];
    }

    public void applyAnimation(int animationIndex, float time) {
        // Nothing is drawn, so no pose is computed.
    }

    public void updateBoneMatrices() {
    }
}
