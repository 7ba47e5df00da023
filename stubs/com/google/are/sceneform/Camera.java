// Stand-in for the forked scene-graph renderer's Camera: clip planes, field of view, a world pose and a
// real perspective projection over the scene view's size, for screen rays and world-to-screen points.
package com.google.are.sceneform;

import com.google.are.sceneform.collision.Ray;
import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.huawei.hiar.ARCamera;

public class Camera extends Node {
    private final SceneView sceneView;
    private float nearClipPlane = 0.01f;
    private float farClipPlane = 30f;
    private float verticalFovDegrees = 90f;

    Camera(SceneView sceneView) {
        this.sceneView = sceneView;
    }

    public float getNearClipPlane() {
        return nearClipPlane;
    }

    public void setNearClipPlane(float nearClipPlane) {
        this.nearClipPlane = nearClipPlane;
    }

    public float getFarClipPlane() {
        return farClipPlane;
    }

    public void setFarClipPlane(float farClipPlane) {
        this.farClipPlane = farClipPlane;
    }

    public float getVerticalFovDegrees() {
        return verticalFovDegrees;
    }

    public void setVerticalFovDegrees(float verticalFovDegrees) {
        this.verticalFovDegrees = verticalFovDegrees;
    }

    /** Follows the pose of the AR Engine camera. */
    public void updateTrackedPose(ARCamera arCamera) {
        float[] translation = new float[3];
        float[] rotation = new float[4];
        arCamera.getDisplayOrientedPose().getTranslation(translation, 0);
        arCamera.getDisplayOrientedPose().getRotationQuaternion(rotation, 0);
        setWorldPosition(new Vector3(translation[0], translation[1], translation[2]));
        setWorldRotation(new Quaternion(rotation[0], rotation[1], rotation[2], rotation[3]));
    }

    private float width() {
        return Math.max(1, sceneView.getWidth());
    }

    private float height() {
        return Math.max(1, sceneView.getHeight());
    }

    /** Half the view height, in pixels, over the distance at which it spans the field of view. */
    private float focalPixels() {
        return (float) (height() / 2 / Math.tan(Math.toRadians(verticalFovDegrees) / 2));
    }

    /** The ray from the camera through a point of the view, in pixels from its top left. */
    public Ray screenPointToRay(float x, float y) {
        Vector3 local = new Vector3(x - width() / 2, height() / 2 - y, -focalPixels());
        return new Ray(getWorldPosition(), Quaternion.rotateVector(getWorldRotation(), local));
    }

    /** A world point in view pixels from the top left; z is the depth in front of the camera. */
    public Vector3 worldToScreenPoint(Vector3 point) {
        Vector3 local = Quaternion.rotateVector(getWorldRotation().inverted(),
                Vector3.subtract(point, getWorldPosition()));
        float depth = -local.z;
        float f = focalPixels() / depth;
        return new Vector3(width() / 2 + local.x * f, height() / 2 - local.y * f, depth);
    }
}
