// Stand-in for the original scene-graph renderer's Node: the forked stand-in's node, with the original's types
// and onUpdate, which its scene calls each frame while the node is active.
package com.google.ar.sceneform;

import android.view.MotionEvent;

import com.google.ar.sceneform.math.Vector3;

public class Node extends com.google.are.sceneform.Node {
    public interface OnTapListener {
        void onTap(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    public void setOnTapListener(OnTapListener listener) {
        super.setOnTapListener(listener == null ? null
                : (com.google.are.sceneform.Node.OnTapListener) (hit, event) -> listener.onTap(new HitTestResult(hit), event));
    }

    @Override
    public Vector3 getWorldPosition() {
        return new Vector3(super.getWorldPosition());
    }

    /** Called once a frame while the node is in an active scene. */
    public void onUpdate(FrameTime frameTime) {
    }
}
