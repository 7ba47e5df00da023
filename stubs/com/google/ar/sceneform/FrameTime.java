// Stand-in for the original scene-graph renderer's FrameTime: the forked stand-in's frame time.
package com.google.ar.sceneform;

public class FrameTime extends com.google.are.sceneform.FrameTime {
    FrameTime(com.google.are.sceneform.FrameTime frameTime) {
        super((long) (frameTime.getStartSeconds() * 1e9), (long) (frameTime.getDeltaSeconds() * 1e9));
    }
}
