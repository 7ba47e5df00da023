/*
 * Sceneform anchor node that holds a LocationObject's render node at an ARCore anchor and, on
 * frame updates, hands itself to an optional LocationNodeListener.
 */
package com.torrerio.ar.arlayer;

import com.google.ar.core.Anchor;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.FrameTime;

class LocationAnchorNode extends AnchorNode {
    private String tag = "LocationNode";
    private LocationObject locationObject;
    private LocationNodeListener listener;
    private float scale = 1f;
    private float offset = 0.0f;
    private float radius = .6f;
    private float alpha = 1;
    private LocationScene scene;

    public LocationAnchorNode(Anchor anchor, LocationObject locationObject, LocationScene scene) {
        super(anchor);
        this.locationObject = locationObject;
        this.scene = scene;
    }

    public void setListener(LocationNodeListener listener) {
        this.listener = listener;
    }

    /**
     * Sceneform calls this on each frame, but the listener only hears about frames where the
     * anchor is tracking and the node is active and enabled.
     */
    public void onUpdate(FrameTime frameTime) {
        if (listener != null && isTracking() && isActive() && isEnabled()) {
            listener.onNodeUpdate(this);
        }
    }
}
