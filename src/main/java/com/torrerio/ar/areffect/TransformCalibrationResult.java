/*
 * Extends a calibration result with two planar transformations, one from geographic scene
 * coordinates into the AR plane and one back. Both are supplied by package code through the
 * setters and must be set before toArPoint or toGeoPoint is called. Points pass between a list of
 * AR Point3D values and a 2D Point2Ds set, with z fixed at 0 on the way in and dropped on the way
 * out.
 */
package com.torrerio.ar.areffect;

import com.torrerio.ar.Point3D;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Transformation;

import java.util.ArrayList;
import java.util.List;

public class TransformCalibrationResult extends CalibrationResult {

    private Transformation toGeoTransformation;//转换到地理坐标系
    private Transformation toArTransformation;//转换到AR坐标系

    TransformCalibrationResult(Location deviceLocation, float deltaAzimuth, List<CalibrationPoint> calibrationPoints) {
        super(deviceLocation, deltaAzimuth, calibrationPoints);
    }

    /**
     * 将 2D 平面上的二维坐标转换到到 3D 空间中，所有 Z 坐标都为 0。注意，是将二维与三维转换。
     *
     * @param polygon 要转换的点集
     * @return 在3D对应的坐标集合。
     */
    public List<Point3D> toArPoint(Point2Ds polygon) {
        // The transform is applied to this new set, built from the input, and the results are read
        // from it.
        Point2Ds newPolygon = new Point2Ds(polygon);
        //要转换的多边形点集
        toArTransformation.transform(newPolygon);
        List<Point3D> tempList = new ArrayList<Point3D>();
        for (int i = 0; i < newPolygon.getCount(); i++) {
            Point2D tempPoint2D = newPolygon.getItem(i);
            // Each transformed coordinate is narrowed from double to float, and z is 0 for every
            // point.
            tempList.add(new Point3D((float) tempPoint2D.getX(), (float) tempPoint2D.getY(), 0));
        }
        newPolygon.clear();
        newPolygon = null;
        return tempList;
    }

    /**
     * 转换为地理坐标的二维场景坐标系。注意，会丢失 Z 坐标。
     *
     * @param arPoints AR 坐标系下的点
     * @return 二维场景坐标
     */
    public Point2Ds toGeoPoint(List<Point3D> arPoints) {
        Point2Ds polygon = new Point2Ds();
        for (Point3D point3D : arPoints) {
            // Only x and y are copied; z is discarded before the transform.
            polygon.add(new Point2D(point3D.x, point3D.y));
        }

        // Transforms the new set in place and returns it, so the caller receives geographic
        // coordinates.
        toGeoTransformation.transform(polygon);
        return polygon;
    }

    public Transformation getToGeoTransformation() {
        return toGeoTransformation;
    }

    public Transformation getToArTransformation() {
        return toArTransformation;
    }

    void setToGeoTransformation(Transformation toGeoTransformation) {
        this.toGeoTransformation = toGeoTransformation;
    }

    void setToArTransformation(Transformation toArTransformation) {
        this.toArTransformation = toArTransformation;
    }

}
