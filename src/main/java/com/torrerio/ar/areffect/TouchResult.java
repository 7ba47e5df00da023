/*
 * Holds the outcome of a scene hit test: the hit distance, plus the hit point and the hit node's
 * world position converted to unified coordinates through PointConvertTool. It is filled either
 * from a HitTestResult or, inside the package, through the setters.
 */
package com.torrerio.ar.areffect;

import com.google.are.sceneform.HitTestResult;
import com.torrerio.ar.Point3D;

/**
 * 点击检测结果
 */
public class TouchResult {

    private HitTestResult hitTestResult;
    private Point3D parentPosition;
    private float distance;
    private Point3D hitPoint3D;

    /**
     * parent 的空间位置。
     *
     * @return parent node 的空间位置
     */
    public Point3D getParentPosition() {
        return parentPosition;
    }

    /**
     * 相机与交点的距离。
     *
     * @return 相机与交点的距离
     */
    public float getDistance() {
        return distance;
    }

    /**
     * 获取点击点的 3D 空间坐标。
     *
     * @return 点击点的 3D 空间坐标。
     */
    public Point3D getHitPoint3D() {
        return hitPoint3D;
    }


    /**
     * Leaves every field at its default so package code can fill it through the setters.
     */
    TouchResult() {

    }

    TouchResult(HitTestResult hitTestResult) {
        // A null result leaves distance at 0 and both points null.
        if (hitTestResult == null) {
            return;
        }
        this.hitTestResult = hitTestResult;
        distance = hitTestResult.getDistance();
        // If getNode() or getPoint() gives null, the exception is swallowed and whichever point
        // was not yet assigned stays null; distance is already set by then.
        try {
            parentPosition = PointConvertTool.convertToPoint3D(hitTestResult.getNode().getWorldPosition());
            hitPoint3D = PointConvertTool.convertToPoint3D(hitTestResult.getPoint());
        } catch (NullPointerException e) {
        }
    }

    void setDistance(float distance) {
        this.distance = distance;
    }

    void setParentPosition(Point3D parentPosition) {
        this.parentPosition = parentPosition;
    }

    void setHitPoint3D(Point3D hitPoint3D) {
        this.hitPoint3D = hitPoint3D;
    }

}
