// Stand-in for the original scene-graph renderer's AnchorNode: a node at an ARCore anchor's pose.
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;
import com.google.ar.core.TrackingState;

public class AnchorNode extends Node {
    private Anchor anchor;

    public AnchorNode(Anchor anchor) {
        setAnchor(anchor);
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
        if (anchor != null) {
            setWorldPose(anchor.getPose());
        }
    }

    public boolean isTracking() {
        return anchor != null && anchor.getTrackingState() == TrackingState.TRACKING;
    }
}
