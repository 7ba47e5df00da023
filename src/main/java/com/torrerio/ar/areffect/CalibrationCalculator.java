/*
 * Turns calibration points, each pairing an AR point with a geographic location, into a mapping
 * between AR space and the map. calculate uses two points: it finds the azimuth difference and
 * scale between their AR and geographic offsets, works the device location back from the first
 * point and, on request, checks it against the second. calculateTransform runs calculate on the
 * first two points for the device location, azimuth, scale and offset. It then fits least-squares
 * transformations in both directions over all points in the given mode, and can drop one outlier
 * and fit again.
 */
package com.torrerio.ar.areffect;

import com.torrerio.ar.Point3D;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Transformation;
import com.torrerio.data.TransformationMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 标定计算：由标定点（AR 点与经纬度）求设备位置、方位角偏差、缩放比，或求 AR 坐标与经纬度之间的变换。
 */
class CalibrationCalculator {
    /**
     * With checkQuality, a device location found from the second point that lies further than this
     * share of the points' distance from the one found from the first is a large deviation.
     */
    private static final double MAX_DEVIATION = 0.01;

    /**
     * 两点标定：方位角偏差使两点间的 AR 方向与地理方向一致，缩放比为地理距离与 AR 距离之比，设备位置由第一点反推。
     */
    static CalibrationResult calculate(AREffectView arEffectView, boolean checkQuality,
                                       CalibrationPoint calibrationPoint, CalibrationPoint otherCalibrationPoint) {
        Point3D ar = calibrationPoint.getArPoint();
        Point3D otherAr = otherCalibrationPoint.getArPoint();
        // The geographic offset between the points in the metres that ConvertTool places points in.
        Point3D geo = GeoCoordinates.relativePosition(calibrationPoint.getGeoLocation(),
                otherCalibrationPoint.getGeoLocation(), 0);
        // Horizontal distance only; z is ignored. If the two AR points coincide horizontally this
        // is 0, and the scale below becomes infinite, or NaN when the geographic offset is 0 too.
        double arDistance = Math.hypot(otherAr.x - ar.x, otherAr.y - ar.y);
        // AR bearing minus geographic bearing, both counter-clockwise from x (east). With the AR
        // offset along +y (90°) and the geographic offset along +x (0°), turn is 90.
        double turn = Math.toDegrees(Math.atan2(otherAr.y - ar.y, otherAr.x - ar.x))
                - Math.toDegrees(Math.atan2(geo.y, geo.x));
        // Java's % keeps the sign, hence the added 360: -30 becomes (-30 + 360) % 360 = 330, so
        // the value always lies in [0, 360).
        float deltaAzimuth = (float) ((turn % 360 + 360) % 360);
        // Geographic metres per AR metre: points 20 m apart on the map but 10 m apart in AR give
        // 2.
        float scale = (float) (Math.hypot(geo.x, geo.y) / arDistance);

        // The first AR point, scaled into geographic metres, is its offset from the device, and
        // the device location is worked back from it.
        Point3D offset = scaled(ar, scale);
        Location deviceLocation = ConvertTool.calculateDeviceLocation(calibrationPoint.getGeoLocation(), offset, deltaAzimuth);
        if (checkQuality) {
            // The second point gives the device location too; where the two disagree, their middle is taken.
            Location other = ConvertTool.calculateDeviceLocation(otherCalibrationPoint.getGeoLocation(),
                    scaled(otherAr, scale), deltaAzimuth);
            // Distance in metres between the two device estimates: the second estimate is placed
            // relative to the first, and its distance from the origin is measured.
            float deviation = ConvertTool.getDistance(
                    ConvertTool.convertToArPosition(other, deviceLocation, deltaAzimuth), new Point3D(0, 0, 0));
            // Points 100 m apart geographically give a 1 m threshold; estimates 1.5 m apart are
            // then averaged in longitude, latitude and height.
            if (deviation > MAX_DEVIATION * Math.hypot(geo.x, geo.y)) {
                deviceLocation = new Location((deviceLocation.getLongitude() + other.getLongitude()) / 2,
                        (deviceLocation.getLatitude() + other.getLatitude()) / 2,
                        (deviceLocation.getHeight() + other.getHeight()) / 2);
                // Recomputed from the averaged location, so the returned offset matches the
                // returned device location.
                offset = ConvertTool.convertToArPosition(calibrationPoint.getGeoLocation(), deviceLocation, deltaAzimuth);
            }
        }
        CalibrationResult result = new CalibrationResult(deviceLocation, deltaAzimuth,
                Arrays.asList(calibrationPoint, otherCalibrationPoint));
        result.setScale(scale);
        result.setOffset(offset);
        return result;
    }

    /**
     * 多点标定：以最小二乘拟合 AR 平面坐标与经纬度之间的双向变换；设备位置与方位角偏差取自前两点。
     */
    static TransformCalibrationResult calculateTransform(AREffectView arEffectView, boolean checkQuality,
                                                         TransformationMode mode, CalibrationPoint... calibrationPoints) {
        // Copied into an ArrayList because a point may be removed below, which the fixed-size list
        // from Arrays.asList does not allow. Fewer than two points fail at get(1).
        List<CalibrationPoint> points = new ArrayList<>(Arrays.asList(calibrationPoints));
        CalibrationResult twoPoint = calculate(arEffectView, false, points.get(0), points.get(1));
        TransformCalibrationResult result = new TransformCalibrationResult(twoPoint.getDeviceLocation(),
                twoPoint.getDeltaAzimuth(), points);
        result.setScale(twoPoint.getScale());
        result.setOffset(twoPoint.getOffset());
        fit(result, points, mode);
        // Outlier removal is tried only with strictly more points than this: 7 for SQUARE, 4 for
        // other modes.
        int minimum = mode == TransformationMode.SQUARE ? 7 : 4;
        if (checkQuality && points.size() > minimum) {
            // A point far worse than the others is taken out and the transformations fitted again.
            double[] residuals = residuals(result, points);
            int worst = 0;
            double sum = 0;
            for (int i = 0; i < residuals.length; i++) {
                sum += residuals[i];
                worst = residuals[i] > residuals[worst] ? i : worst;
            }
            // The worst residual is compared with three times the mean of the others. With
            // residuals 0.1, 0.1, 0.1, 0.1 and 0.9, the others' mean is 0.1, 0.9 > 0.3, and that
            // point is removed. At most one point goes, and the fit is not checked again.
            if (residuals[worst] > 3 * (sum - residuals[worst]) / (residuals.length - 1)) {
                points.remove(worst);
                fit(result, points, mode);
            }
        }
        return result;
    }

    /**
     * Reads indices 3 and 4 of each point's array as AR coordinates and indices 0 and 1 as
     * longitude and latitude. It then replaces both transformations on the result: map to AR, and
     * AR to map.
     */
    private static void fit(TransformCalibrationResult result, List<CalibrationPoint> points, TransformationMode mode) {
        Point2Ds ar = new Point2Ds();
        Point2Ds map = geographic(points);
        for (CalibrationPoint point : points) {
            double[] values = point.toDoubleArray();
            ar.add(new Point2D(values[3], values[4]));
        }
        result.setToArTransformation(new Transformation(map, ar, mode));
        result.setToGeoTransformation(new Transformation(ar, map, mode));
    }

    /** The points' longitude/latitude. */
    private static Point2Ds geographic(List<CalibrationPoint> points) {
        Point2Ds map = new Point2Ds();
        for (CalibrationPoint point : points) {
            double[] values = point.toDoubleArray();
            map.add(new Point2D(values[0], values[1]));
        }
        return map;
    }

    /** How far, in AR metres, each point's map position lands from its AR point. */
    private static double[] residuals(TransformCalibrationResult result, List<CalibrationPoint> points) {
        // Uses the result's current map-to-AR transformation. Each residual is a horizontal
        // distance, like arDistance above.
        List<Point3D> placed = result.toArPoint(geographic(points));
        double[] residuals = new double[points.size()];
        for (int i = 0; i < residuals.length; i++) {
            Point3D ar = points.get(i).getArPoint();
            residuals[i] = Math.hypot(placed.get(i).x - ar.x, placed.get(i).y - ar.y);
        }
        return residuals;
    }

    /**
     * Scales all three coordinates, z included.
     */
    private static Point3D scaled(Point3D point, float scale) {
        return new Point3D(point.x * scale, point.y * scale, point.z * scale);
    }
}
