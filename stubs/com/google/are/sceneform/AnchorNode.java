// Stand-in for the forked scene-graph renderer's AnchorNode: a node placed at an ARCore or AR Engine anchor's pose.
package com.google.are.sceneform;

import com.google.ar.core.Anchor;
import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.huawei.hiar.ARAnchor;

public class AnchorNode extends Node {

    public AnchorNode() {
    }

    public AnchorNode(Anchor anchor) {
        setWorldPose(anchor.getPose());
    }

    public AnchorNode(ARAnchor anchor) {
        float[] translation = new float[3];
        float[] rotation = new float[4];
        anchor.getPose().getTranslation(translation, 0);
        anchor.getPose().getRotationQuaternion(rotation, 0);
        setWorldPosition(new Vector3(translation[0], translation[1], translation[2]));
        setWorldRotation(new Quaternion(rotation[0], rotation[1], rotation[2], rotation[3]));
    }
}
