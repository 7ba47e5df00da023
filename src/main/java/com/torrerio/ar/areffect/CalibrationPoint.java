package com.torrerio.ar.areffect;

import com.torrerio.ar.Point3D;
import com.torrerio.data.Point2D;

/**
 * 标定点。
 * <p>
 * Calibration point.
 *
 * @see AREffectView
 * @see CalibrationResult
 */
public class CalibrationPoint {
    private Location location;
    private Point2D geoPoint;
    private Point3D arPoint;


    public CalibrationPoint() {

    }

    /**
     * 标定点构造函数。
     * <p>
     * Construct calibration point instance.
     *
     * @param arPoint     Ar 点坐标。<br/>Ar position of calibration point.
     * @param geoLocation 地理坐标。<br/>GeoLocation of calibration point.
     */
    public CalibrationPoint(Location geoLocation, Point3D arPoint) {
        this.location = geoLocation;
        // Point2D X carries longitude and Y carries latitude.
        this.geoPoint = new Point2D(this.location.getLongitude(), this.location.getLatitude());
        this.arPoint = arPoint;
    }

    /**
     * 标定点构造函数。
     * <p>
     * Construct calibration point instance.
     *
     * @param arPoint  Ar 点坐标。<br/>Ar position of calibration point.
     * @param geoPoint 地理坐标。<br/>GeoLocation of calibration point.
     */
    public CalibrationPoint(Point2D geoPoint, Point3D arPoint) {
        this.geoPoint = geoPoint;
        // Altitude is fixed at 0, so any height is lost when building from a Point2D.
        this.location = new Location(this.geoPoint.getX(), this.geoPoint.getY(), 0);
        this.arPoint = arPoint;
    }

    /**
     * 获取标定点地理坐标（经纬度坐标）。
     * <p>
     * Get calibration point's geo coordinate.
     *
     * @return 地理坐标(经纬度坐标)。<br/> GeoLocation coordinates (latitude and longitude coordinates)
     */
    public Location getGeoLocation() {
        return this.location;
    }

    /**
     * 设置标定点地理坐标（经纬度坐标）。
     * <p>
     * Set calibration point's geo coordinate.
     *
     * @param geoLocation 地理坐标(经纬度坐标)。<br/> GeoLocation coordinates (latitude and longitude coordinates).
     */
    public void setGeoLocation(Location geoLocation) {
        this.location = geoLocation;
        // The Point2D copy is rebuilt here so it always matches the new Location.
        this.geoPoint = new Point2D(location.getLongitude(), location.getLatitude());
    }

    /**
     * 获取标定点地理坐标（经纬度坐标），用于表达和 Ar 坐标系对应的 SuperMap 地图坐标系坐标点。
     * <p>
     * Get calibration point's geographic coordinate which is used to express SuperMap map coordinate point corresponding to Ar coordinate system.
     *
     * @return 地理坐标(经纬度坐标) <br/>The geographic coordinate (latitude and longitude coordinates).
     */
    public Point2D getGeoPoint() {
        return this.geoPoint;
    }

    /**
     * 设置标定点地理坐标（经纬度坐标）。
     * <p>
     * Set calibration point's geo coordinate.
     *
     * @param geoPoint 地理坐标(经纬度坐标) <br/>GeoLocation coordinates (latitude and longitude coordinates).
     */
    public void setGeoPoint(Point2D geoPoint) {
        this.geoPoint = geoPoint;
        // The Location is rebuilt with altitude 0 so it matches the new Point2D.
        this.location = new Location(geoPoint.getX(), geoPoint.getY(), 0);
    }

    /**
     * 获取标定点 Ar 坐标。
     * <p>
     * Get calibration point's ar position.
     *
     * @return Ar 点坐标 <br/>Ar position of calibration point.
     */
    public Point3D getArPoint() {
        return this.arPoint;
    }

    /**
     * 设置标定点 Ar 坐标。
     * <p>
     * Set calibration point's ar position.
     *
     * @param arPoint Ar 点坐标。<br/>Ar position of calibration point.
     */
    public void setArPoint(Point3D arPoint) {
        this.arPoint = arPoint;
    }

    /**
     * Layout is [longitude, latitude, 0, arX, arY, 0]. Altitude and AR z are always written as 0,
     * so only the horizontal pair is used.
     */
    synchronized double[] toDoubleArray() {
        return new double[]{this.location.getLongitude(), this.location.getLatitude(), 0, this.arPoint.x, this.arPoint.y, 0};
    }

    @Override
    public String toString() {
        return "{" +
                "geoPoint=" + location.toString() +
                ", arPoint=" + arPoint.toString() +
                '}';
    }
}
