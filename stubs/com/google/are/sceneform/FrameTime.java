// Stand-in for the forked scene-graph renderer's FrameTime: the time of a frame of the frame loop.
package com.google.are.sceneform;

public class FrameTime {
    private final long startNanos;
    private final long deltaNanos;

    public FrameTime(long startNanos, long deltaNanos) {
        this.startNanos = startNanos;
        this.deltaNanos = deltaNanos;
    }

    public float getDeltaSeconds() {
        return deltaNanos / 1e9f;
    }

    public float getStartSeconds() {
        return startNanos / 1e9f;
    }
}
