/*
 * Converts between scene Vector3 values and the unified Point3D and Vector layout, choosing the
 * axis mapping from ARPlatForm.getEngineType() on every call. AR_CORE and NONE share one mapping
 * and AR_ENGINE has another; any other engine type yields null. For a given engine type, the
 * methods that build Point3D or Vector and the methods that build Vector3 are exact inverses. A
 * value therefore survives a round trip as long as the engine type does not change in between.
 */
package com.torrerio.ar.areffect;

import com.google.are.sceneform.ARPlatForm;
import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;

public class PointConvertTool {

    /**
     * google 源坐标系 -> 统一坐标系
     */
    public static Point3D convertToPoint3D(Vector3 sourceVector3) {
        Point3D returnPoint3D = null;
        switch (ARPlatForm.getEngineType()) {
            case AR_CORE:
            case NONE:
                // Unified x is x, y is -z, z is y; for example (1, 2, 3) becomes (1, -3, 2).
                returnPoint3D = new Point3D(sourceVector3.x, -sourceVector3.z, sourceVector3.y);
                break;
            case AR_ENGINE:
                // A pure rotation of the axes with no sign change: (1, 2, 3) becomes (3, 1, 2).
                returnPoint3D = new Point3D(sourceVector3.z, sourceVector3.x, sourceVector3.y);
                break;
            default:
                break;
        }
        return returnPoint3D;
    }

    /**
     * Same mappings as the Vector3 overload, taking the components directly.
     */
    public static Point3D convertToPoint3D(float x, float y, float z) {
        Point3D returnPoint3D = null;
        switch (ARPlatForm.getEngineType()) {
            case AR_CORE:
            case NONE:
                returnPoint3D =  new Point3D(x, -z, y);
                break;
            case AR_ENGINE:
                returnPoint3D =  new Point3D(z, x, y);
                break;
            default:
                break;
        }
        return returnPoint3D;
    }

    public static Vector3 convertToVector3(Point3D originPoint3D) {
        Vector3 returnVector3 = null;
        switch (ARPlatForm.getEngineType()) {
            case AR_CORE:
            case NONE:
                // Inverse of the AR_CORE mapping in convertToPoint3D: (1, -3, 2) goes back to (1,
                // 2, 3).
                returnVector3 = new Vector3(originPoint3D.x, originPoint3D.z, -originPoint3D.y);
                break;
            case AR_ENGINE:
                // Inverse of the AR_ENGINE mapping: (3, 1, 2) goes back to (1, 2, 3).
                returnVector3 = new Vector3(originPoint3D.y, originPoint3D.z, originPoint3D.x);
                break;
            default:
                break;
        }
        return returnVector3;
    }

    /**
     * Treats x, y and z as unified coordinates, matching convertToVector3(Point3D).
     */
    public static Vector3 convertToVector3(float x, float y, float z) {
        Vector3 returnVector3 = null;
        switch (ARPlatForm.getEngineType()) {
            case AR_CORE:
            case NONE:
                returnVector3 = new Vector3(x, z, -y);
                break;
            case AR_ENGINE:
                returnVector3 = new Vector3(y, z, x);
                break;
            default:
                break;
        }
        return returnVector3;
    }

    /**
     * Same mapping as convertToVector3(Point3D), reading the components through getters.
     */
    public static Vector3 convertToVector3(Vector v) {
        Vector3 returnVector3 = null;
        switch (ARPlatForm.getEngineType()) {
            case AR_CORE:
            case NONE:
                returnVector3 = new Vector3(v.getX(), v.getZ(), -v.getY());
                break;
            case AR_ENGINE:
                returnVector3 = new Vector3(v.getY(), v.getZ(), v.getX());
                break;
            default:
                break;
        }
        return returnVector3;
    }

    /**
     * Inverse of convertToVector3(Vector), using the same mapping as convertToPoint3D.
     */
    public static Vector convertToVector(Vector3 v) {
        Vector returnVector = null;
        switch (ARPlatForm.getEngineType()) {
            case AR_CORE:
            case NONE:
                returnVector = new Vector(v.x, -v.z, v.y);
                break;
            case AR_ENGINE:
                returnVector = new Vector(v.z, v.x, v.y);
                break;
            default:
                break;
        }
        return returnVector;
    }

}
