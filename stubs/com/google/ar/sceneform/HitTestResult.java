// Stand-in for the original scene-graph renderer's HitTestResult: the forked stand-in's hit.
package com.google.ar.sceneform;

public class HitTestResult extends com.google.are.sceneform.HitTestResult {
    HitTestResult(com.google.are.sceneform.HitTestResult hit) {
        setNode(hit.getNode());
        setDistance(hit.getDistance());
        setPoint(hit.getPoint());
    }
}
