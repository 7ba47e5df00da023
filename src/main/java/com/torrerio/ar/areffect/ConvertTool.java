package com.torrerio.ar.areffect;

import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.preset.PolygonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * AR 效果坐标系转换工具。本类用于在地理坐标和 AR 坐标之间进行转换，也用于计算距离。
 * <p>
 * The AR effect coordinate system conversion tool. This class is used to convert between geographic and AR coordinates, as well as to calculate distances.
 */
public class ConvertTool {

    /**
     * 地理坐标转 AR 坐标。
     * <p>
     * Convert geographic coordinates to AR coordinates.
     *
     * @param effectView AR 视图。<br/>AR view.
     * @param location   Location 对象（包含经纬度）。<br/>location object(includes latitude and longitude).
     * @return 返回 AR 坐标系下三维坐标。<br/>Return to the position in AR.
     */
    public static Point3D convertToArPosition(EffectView effectView, Location location) {
        // Uses the view's current device location and azimuth. Later changes to either move the
        // result.
        return GeoCoordinates.relativePosition(effectView.getDeviceLocation(), location, effectView.getAzimuth());
    }

    /**
     * 地理坐标转 AR 坐标。该方法用于在没有初始化一个 AR 视图对象的情况下，直接用经纬度计算 AR 坐标。
     * <p>
     * Convert geographic coordinates to AR coordinates. This method is used to calculate AR coordinates directly with latitude and longitude without initializing an AR view object.
     *
     * @param location       Location 对象（包含经纬度）。<br/>location object(includes latitude and longitude).
     * @param deviceLocation 设备当前地理坐标。<br/>The current geographic coordinates of the device.
     * @param azimuth        获取设备的方位角（比如地磁方位角，或罗盘方位角）。<br/>Get the azimuth angle of the device (such as geomagnetic azimuth or compass azimuth).
     * @return 返回 AR 坐标系下的三维坐标。<br/>Return to the position in AR.
     */
    public static Point3D convertToArPosition(Location location, Location deviceLocation, float azimuth) {
        return GeoCoordinates.relativePosition(deviceLocation, location, azimuth);
    }

    /**
     * AR 坐标转地理坐标。
     * <p>
     * Convert AR coordinates to geographic coordinates.
     *
     * @param effectView AR 效果视图。<br/>AR view.
     * @param point      AR 坐标系下的坐标。<br/>The position in AR.
     * @return 返回地理坐标，通过 Location 对象包含。<br/>Return to geographic coordinates,included in the Location object.
     */
    public static Location convertToLocation(EffectView effectView, Point3D point) {
        Location locationOut;
        try {
            // Any NullPointerException raised during conversion is rethrown with a message naming
            // the point parameter.
            locationOut = GeoCoordinates.offsetLocationForward(effectView.getDeviceLocation(), point, effectView.getAzimuth());
        } catch (NullPointerException e) {
            throw new NullPointerException("Parameter[Point3D] is null.");
        }
        return locationOut;
    }

    /**
     * AR 坐标转地理坐标。该方法用于在没有初始化一个 AR 视图对象的情况下，直接用经纬度计算 AR 坐标。
     * <p>
     * Convert AR coordinates to geographic coordinates. This method is used to calculate AR coordinates directly with latitude and longitude without initializing an AR view object.
     *
     * @param point          AR 坐标系下的坐标。<br/>The position in AR.
     * @param deviceLocation 设备当前地理坐标。<br/>The current geographic coordinates of the device.
     * @param azimuth        获取设备的方位角（比如地磁方位角，或罗盘方位角）。<br/>Get the azimuth angle of the device (such as geomagnetic azimuth or compass azimuth).
     * @return 返回地理坐标，通过 Location 对象包含。<br/>Return to geographic coordinates,included in the Location object.
     */
    public static Location convertToLocation(Point3D point, Location deviceLocation, float azimuth) {
        return GeoCoordinates.offsetLocationForward(deviceLocation, point, azimuth);
    }

    /**
     * 计算设备地理坐标。
     * <p>
     * Calculates the geographic coordinates of a device.
     *
     * @param arPointLocation 点地理坐标。<br/>Point geographic coordinates.
     * @param offset          点坐标系下 AR 坐标系偏差量，一般是利用标定点进行计算。<br/>A deviation in the AR coordinate system in point coordinates is calculated using calibration points.
     * @param azimuth         获取设置的方位角（比如 AREffectView 或 AREffectSource 设置的方位角。<br/>Get the azimuth of the setting (such as the azimuth of the setting of AREffectView or AREffectSource).
     * @return 返回设备地理坐标。<br/> Return to the geographic coordinates of the device.
     */
    public static Location calculateDeviceLocation(Location arPointLocation, Point3D offset, float azimuth) {
        // Offsets backwards from the point's location to recover the device location, where the
        // convert methods offset forwards.
        return GeoCoordinates.offsetLocationBack(arPointLocation, offset, azimuth);
    }

    /**
     * 将 GCJ02 地理坐标转换为 WGS84 地理坐标。
     * <p>
     * Convert a GCJ02 geographic coordinate to a WGS84 geographic coordinate.
     *
     * @param location GCJ02 坐标系经纬度坐标。<br/>Latitude and longitude of the GCJ02 coordinate system.
     * @return 转换后的 WGS84 坐标系经纬度坐标。<br/>The latitude and longitude of the converted WGS84 coordinate system.
     */
    public static Location toWGSCoordinatesFromGCJ(Location location) {

        return GeoCoordTransform.wgs84ToGcj02(location);
    }

    /**
     * 获取点旋转后的位置。
     * <p>
     * Get the position of point rotated.
     *
     * @param center        中心点坐标。<br/>Center point coordinates.
     * @param rotatingPoint 需要旋转的点。<br/>POoint to rotate.
     * @param angle         旋转角度。<br/>Rotation angle.
     * @return 返回旋转后的点。<br/> Return to the rotated point.
     */
    public static Point3D getPointAfterRotation(Point3D center, Point3D rotatingPoint, float angle) {
        // Rotates only x and y around the center's x and y. z is left unchanged.
        double[] rotateResult = GeoCoordTransform.rotatePoint(angle, rotatingPoint.x, rotatingPoint.y, center.x, center.y);
        // The passed point is changed in place, and the same object is returned.
        rotatingPoint.x = (float) rotateResult[0];
        rotatingPoint.y = (float) rotateResult[1];

        return rotatingPoint;
    }

    /**
     * 计算两点间的距离。
     * <p>
     * Calculates the distance between two points.
     *
     * @param location1 点 1 对象。<br/>Point 1 object.
     * @param location2 点 2 对象。<br/>Point 2 object.
     * @return 返回间距。<br/>Returns spacing.
     */
    public static float getDistance(Location location1, Location location2) {
        return (float) GeoCoordinates.distanceBetween(location1, location2);
    }

    /**
     * 计算两点间的距离。
     * <p>
     * Calculates the distance between two points.
     *
     * @param point1 点 1 对象。<br/>Point 1 object.
     * @param point2 点 2 对象。<br/>Point 2 object.
     * @return 返回间距。<br/>Returns spacing.
     */
    public static float getDistance(Point3D point1, Point3D point2) {
        return (float) Math.sqrt((point2.x - point1.x) * (point2.x - point1.x) + (point2.y - point1.y) * (point2.y - point1.y) + (point2.z - point1.z) * (point2.z - point1.z));
    }

    /**
     * 已知空间中的两点的坐标，计算两点之间的距离。
     * <p>
     * Knowing the coordinates of two points in a space, calculates the distance between them.
     *
     * @param vector3_1 Vector3 对象 1。<br/>Vector3 object 1.
     * @param vector3_2 Vector3 对象 2。<br/>Vector3 object 2.
     * @return 返回两点之间距离。<br/>Return to the distance between the two points.
     */
    public static float getDistance(Vector3 vector3_1, Vector3 vector3_2) {
        return (float) Math.sqrt((vector3_2.x - vector3_1.x) * (vector3_2.x - vector3_1.x)
                + (vector3_2.y - vector3_1.y) * (vector3_2.y - vector3_1.y)
                + (vector3_2.z - vector3_1.z) * (vector3_2.z - vector3_1.z));
    }

    /**
     * 计算空间面积。
     * <p>
     * Calculate the spatial area.
     *
     * @param points 多边形顶点。<br/>The vertices of the polygon.
     * @return 返回面积。<br/>Return the area.
     */
    public static float getArea(List<Point3D> points) {
        // Sums triangle areas from a triangulation of the polygon. Fewer than three points throw.
        float area = 0f;

        // A copy, so the caller's list is not the one passed to triangulation.
        List<Point3D> points3D = new ArrayList<>();
        points3D.addAll(points);
        if (points3D.size() >= 3) {
            List<Point3D> triangleList = PolygonUtils.genTrianglePoints(points3D);

            // triangleList is flat: each run of three entries is one triangle.
            for (int i = 0; i < triangleList.size(); i += 3) {
                Vector3 vector3_1 = PointConvertTool.convertToVector3(triangleList.get(i));
                Vector3 vector3_2 = PointConvertTool.convertToVector3(triangleList.get(i + 1));
                Vector3 vector3_3 = PointConvertTool.convertToVector3(triangleList.get(i + 2));
                area += getAreaBy3Point(vector3_1, vector3_2, vector3_3);
            }
        } else {
            throw new RuntimeException("Less than 3 points");
        }

        return area;
    }

    /**
     * Triangle area as ½·|a|·|b|·sin θ, with sin θ taken from the dot product. For example, a =
     * (1,0,0) and b = (0,1,0) give 0.5.
     */
    private static float getAreaBy3Point(Vector3 vector3_1, Vector3 vector3_2, Vector3 vector3_3) {
        float area;
        Vector3 vector3_1_2 = Vector3.subtract(vector3_1, vector3_2);
        Vector3 vector3_1_3 = Vector3.subtract(vector3_1, vector3_3);
        float v = vector3_1_2.length() * vector3_1_3.length();
        area = 0.5f * v * (float) Math.sqrt(1 - Math.pow(Vector3.dot(vector3_1_2, vector3_1_3) / v, 2));

        return area;
    }

}
