// Stand-in for the original scene-graph renderer's Scene: the forked stand-in's scene, with the original's update
// listener type; each frame it also calls onUpdate on its active nodes.
package com.google.ar.sceneform;

public class Scene extends com.google.are.sceneform.Scene {
    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    Scene(ArSceneView view) {
        super(view);
        super.addOnUpdateListener(frameTime -> {
            FrameTime time = new FrameTime(frameTime);
            for (com.google.are.sceneform.Node node : allNodes()) {
                if (node instanceof Node && node.isActive()) {
                    ((Node) node).onUpdate(time);
                }
            }
        });
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        super.addOnUpdateListener(frameTime -> listener.onUpdate(new FrameTime(frameTime)));
    }
}
