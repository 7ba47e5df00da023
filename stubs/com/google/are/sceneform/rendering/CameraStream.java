// Stand-in for the forked scene-graph renderer's CameraStream: keeps its depth occlusion mode.
package com.google.are.sceneform.rendering;

public class CameraStream {
    public enum DepthOcclusionMode { DEPTH_OCCLUSION_ENABLED, DEPTH_OCCLUSION_DISABLED }

    private DepthOcclusionMode depthOcclusionMode = DepthOcclusionMode.DEPTH_OCCLUSION_DISABLED;

    public DepthOcclusionMode getDepthOcclusionMode() {
        return depthOcclusionMode;
    }

    public void setDepthOcclusionMode(DepthOcclusionMode depthOcclusionMode) {
        this.depthOcclusionMode = depthOcclusionMode;
    }
}
