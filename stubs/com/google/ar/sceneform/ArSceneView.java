// Stand-in for the original scene-graph renderer's ArSceneView: the forked stand-in's ARCore scene view, with the
// original's scene type; nothing is drawn, so the camera-stream priority is not kept.
package com.google.ar.sceneform;

import android.content.Context;

public class ArSceneView extends com.google.are.sceneform.ArSceneView {
    public ArSceneView(Context context) {
        super(context);
    }

    @Override
    protected com.google.are.sceneform.Scene createScene() {
        return new Scene(this);
    }

    @Override
    public Scene getScene() {
        return (Scene) super.getScene();
    }

    public void setCameraStreamRenderPriority(int priority) {
    }
}
