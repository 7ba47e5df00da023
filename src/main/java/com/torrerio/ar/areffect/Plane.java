/*
 * Wraps one plane from either ARCore or AR Engine and answers queries by switching on
 * ARPlatForm.getEngineType() on every call. Each constructor fills just one of the two fields, so
 * the current engine type must match the constructor that was used, or the selected field is null.
 * The center comes back in the unified axis layout, while the polygon is returned in the engine's
 * own layout.
 */
package com.torrerio.ar.areffect;

import com.google.are.sceneform.ARPlatForm;
import com.huawei.hiar.ARPlane;
import com.torrerio.ar.Point3D;

import java.nio.FloatBuffer;

/**
 * 平面类，包含平面的 3D 空间中心点坐标和边界顶点
 */
public class Plane {
    /**
     * Set only by the ARCore constructor; null otherwise.
     */
    private com.google.ar.core.Plane arCorePlane;
    /**
     * Set only by the AR Engine constructor; null otherwise.
     */
    private ARPlane arEnginePlane;

    /**
     * 受保护的构造函数
     *
     * @param arCorePlane ARCore 环境下的平面对象
     * @see #Plane(ARPlane)
     */
    protected Plane(com.google.ar.core.Plane arCorePlane) {
        this.arCorePlane = arCorePlane;
    }

    /**
     * 受保护的构造函数
     *
     * @param arEnginePlane AR Engine 环境下的平面对象
     * @see #Plane(com.google.ar.core.Plane)
     */
    protected Plane(ARPlane arEnginePlane) {
        this.arEnginePlane = arEnginePlane;
    }

    /**
     * 获取平面中心点。注意，坐标系为 AR 坐标系。
     *
     * @return AR 坐标系下的坐标，未知引擎时为 null
     */
    public Point3D getCenterPoint3D() {
        Point3D returnPoint = null;
        switch (ARPlatForm.getEngineType()) {
            case AR_CORE:
                float[] floatArray = arCorePlane.getCenterPose().getTranslation();
                // y takes the negated z and z takes y, so a translation of (1, 2, 3) becomes (1,
                // -3, 2).
                returnPoint = new Point3D(floatArray[0], -floatArray[2], floatArray[1]);
                break;
            case AR_ENGINE:
                // AR Engine fills a caller-supplied array from offset 0 instead of returning one,
                // so three slots are allocated here.
                float[] targetFloatArray = new float[3];
                arEnginePlane.getCenterPose().getTranslation(targetFloatArray, 0);
                // Uses the same axis mapping as the ARCore branch.
                returnPoint = new Point3D(targetFloatArray[0], -targetFloatArray[2], targetFloatArray[1]);
                break;
            default:
                break;
        }
        return returnPoint;
    }

    /**
     * 3D 空间中，平面的边界顶点。
     *
     * @return 当前 AR 引擎原生的边界顶点坐标数组，未知引擎时为 null
     */
    public FloatBuffer getPolygon() {
        FloatBuffer returnPolygon = null;
        switch (ARPlatForm.getEngineType()) {
            case AR_CORE:
                // Returned unchanged, so callers get engine-native coordinates, not the mapping
                // that getCenterPoint3D applies.
                returnPolygon = arCorePlane.getPolygon();
                break;
            case AR_ENGINE:
                returnPolygon = arEnginePlane.getPlanePolygon();
                break;
            default:
                break;
        }
        return returnPolygon;
    }

}
