// Stand-in for the forked scene-graph renderer's HitTestResult: the node a ray hit, where and how far.
package com.google.are.sceneform;

import com.google.are.sceneform.math.Vector3;

public class HitTestResult {
    private Node node;
    private float distance = Float.MAX_VALUE;
    private Vector3 point = new Vector3();

    public Node getNode() {
        return node;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public Vector3 getPoint() {
        return new Vector3(point);
    }

    public void setPoint(Vector3 point) {
        this.point = new Vector3(point);
    }
}
