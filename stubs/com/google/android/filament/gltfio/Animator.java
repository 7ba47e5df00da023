// Stand-in for Filament's gltfio Animator (a renderer that can't be had): the animations of an asset and
// the time each was last applied at.
package com.google.android.filament.gltfio;

public class Animator {
    private final float[] durations;
    private final float[] appliedTimes;
    private int boneUpdates;

    Animator(float[] durations) {
        this.durations = durations;
        appliedTimes = new float[durations.length];
    }

    public int getAnimationCount() {
        return durations.length;
    }

    public float getAnimationDuration(int animationIndex) {
        return durations[animationIndex];
    }

    public void applyAnimation(int animationIndex, float time) {
        appliedTimes[animationIndex] = time;
    }

    public void updateBoneMatrices() {
        boneUpdates++;
    }

    /** The time the animation was last applied at. */
    public float getAppliedTime(int animationIndex) {
        return appliedTimes[animationIndex];
    }

    public int getBoneUpdates() {
        return boneUpdates;
    }
}
