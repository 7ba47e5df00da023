// Stand-in for the forked scene-graph renderer's AnchorNode: a node placed at an AR anchor's pose.
package com.google.are.sceneform;

import com.google.ar.core.Anchor;
import com.google.ar.core.Pose;
import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;

public class AnchorNode extends Node {
    private Anchor anchor;

    public AnchorNode() {
    }

    public AnchorNode(Anchor anchor) {
        this.anchor = anchor;
        Pose pose = anchor.getPose();
        setWorldPosition(new Vector3(pose.tx(), pose.ty(), pose.tz()));
        setWorldRotation(new Quaternion(pose.qx(), pose.qy(), pose.qz(), pose.qw()));
    }

    public Anchor getAnchor() {
        return anchor;
    }
}
