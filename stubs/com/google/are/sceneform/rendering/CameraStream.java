// Stand-in for the forked scene-graph renderer's CameraStream: nothing is drawn, so the depth occlusion mode is not kept.
package com.google.are.sceneform.rendering;

public class CameraStream {
    public enum DepthOcclusionMode { DEPTH_OCCLUSION_ENABLED, DEPTH_OCCLUSION_DISABLED }

    public void setDepthOcclusionMode(DepthOcclusionMode depthOcclusionMode) {
    }
}
