package com.torrerio.ar.areffect;

import com.torrerio.ar.Point3D;
import com.torrerio.data.TransformationMode;

import java.util.List;

/**
 * 标定结果。
 * <p>
 * Calibration result.
 */
public class CalibrationResult {
    private List<CalibrationPoint> calibrationPoints;
    private Location deviceLocation;
    private Point3D offset;
    private float deltaAzimuth;
    private float scale;

    /**
     * The point list is stored as given, not copied.
     */
    CalibrationResult(Location deviceLocation, float deltaAzimuth, List<CalibrationPoint> calibrationPoints) {
        this.deviceLocation = deviceLocation;
        this.deltaAzimuth = deltaAzimuth;
        this.calibrationPoints = calibrationPoints;

        scale = 1f;
    }

    /**
     * 获取设备当前位置位置（经纬度）。
     * <p>
     * Gets the current position of the device in geographic coordinates.
     *
     * @return 设备当前位置对应的地理坐标。<br/>Current location of the device in geographic coordinates.
     */
    public Location getDeviceLocation() {
        return this.deviceLocation;
    }

    /**
     * 获取设备当前位置的偏差量。
     * <p>
     * Gets the current location offset value of the device.
     *
     * @return 设备当前位置的偏差量。<br/>Current location offset value of the device.
     */
    public Point3D getOffset() {
        return this.offset;
    }

    /**
     * 获取方位角偏差量。
     * <p>
     * Gets the azimuth offset value.
     *
     * @return 方位角偏差量。<br/>Azimuth offset value.
     */
    public float getDeltaAzimuth() {
        return this.deltaAzimuth;
    }

    /**
     * 获取缩放比。
     * <p>
     * Gets the zoom ratio.
     *
     * @return 目标距离与设置距离的缩放比。<br/>The zoom ratio of the target distance and the set distance.
     */
    public float getScale() {
        return this.scale;
    }

    /**
     * 获取标定点信息。
     * <p>
     * Get calibration points information
     *
     * @return 返回所有标定点。<br/>Returns all calibration points.
     */
    public List<CalibrationPoint> getCalibrationPoints() {
        return calibrationPoints;
    }

    void setDeviceLocation(Location deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    void setOffset(Point3D offset) {
        this.offset = offset;
    }

    void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * 计算标定结果。
     * <p>
     * Calculates the calibrated result.
     *
     * @param checkQuality          是否检查精度，如果为 true，会检查偏差，假如偏差较大会自动重新计算。<br/> Whether to check the accuracy. If so, it will check the deviation and automatically recalculate if the deviation is large.
     * @param calibrationPoint      标定点。<br/> Calibration point.
     * @param otherCalibrationPoint 另一个标定点。<br/> Another calibration point.
     * @return 返回标定结果。<br/> Returns the calibrated result.
     */
    public static CalibrationResult calculate(AREffectView arEffectView, boolean checkQuality, CalibrationPoint calibrationPoint, CalibrationPoint otherCalibrationPoint) {
        // The view may be null only when checkQuality is false.
        if (checkQuality && arEffectView == null) {
            throw new IllegalArgumentException("Parameter[AREffectView] was null.");
        }

        return CalibrationCalculator.calculate(arEffectView, checkQuality, calibrationPoint, otherCalibrationPoint);
    }

    /**
     * 使用矩阵方式计算和标定结果。
     * <p>
     * Use a matrix to calculate and calibrate results.
     *
     * @param arEffectView     视图。<br/>AR view.
     * @param checkQuality     是否检查精度，如果为 true，会检查偏差，假如偏差较大会自动重新计算。<br/>Whether to check the accuracy. If so, it will check the deviation and automatically recalculate if the deviation is large.
     * @param calibrationMode  标定模式。<br/>Calibration mode.
     * @param calibrationPoint 标定点数组。<br/>Calibration point array.
     * @return 返回标定结果。<br/>Return calibration result.
     */
    public static TransformCalibrationResult calculate(AREffectView arEffectView, boolean checkQuality, TransformationMode calibrationMode, CalibrationPoint... calibrationPoint) {
        // The view is always required here, whatever checkQuality is.
        if (arEffectView == null) {
            throw new IllegalArgumentException("Parameter[AREffectView] was null.");
        }
        // 1: LINEAR, 2: SQUARE
        switch (calibrationMode.value()) {
            case 1:
                // LINEAR needs at least 4 points.
                if (calibrationPoint.length < 4) {
                    throw new IllegalArgumentException("The length of Parameter[CalibrationPoint...] < 4.");
                }
                break;
            case 2:
                // SQUARE needs at least 7 points. Extra points are passed on to the calculator.
                if (calibrationPoint.length < 7) {
                    throw new IllegalArgumentException("The length of Parameter[CalibrationPoint...] < 7.");
                }
                break;
            default:
                throw new IllegalArgumentException("Only support TransformationMode.LINEAR or TransformationMode.SQUARE .");
        }

        return CalibrationCalculator.calculateTransform(arEffectView, checkQuality, calibrationMode, calibrationPoint);
    }
}
