/*
 * Drives the scene camera from recorded drone flight parameters. setUavRecordParameters must run
 * first: it takes the first record as the reference, replacing the device location with that
 * record's position and setting the camera's field of view, clip planes and initial rotation. Each
 * later updateCurrentCameraParameter call places the camera at one record's pose, with the
 * position computed against getDeviceLocation(). The camera is fetched in every constructor and
 * shared by both methods.
 */
package com.torrerio.ar.areffect;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.google.are.sceneform.Camera;
import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.utils.PoseUtils;

import java.util.ArrayList;

public class UAVImageEffectView extends ImageEffectView {

    private ArrayList<UAVRecordParameter> uavRecordParameters;
    /**
     * Seconds between the first and last record, set by setUavRecordParameters.
     */
    private long flightDuration = 0;
    private boolean parameterLocked = false;
    private UAVRecordParameter initialParameter;//初始参数

    private Camera camera;
    private Vector3 xAxis = new Vector3(1, 0, 0);
    private Vector3 yAxis = new Vector3(0, 1, 0);
    private Vector3 zAxis = new Vector3(0, 0, 1);


    public UAVImageEffectView(Context context) {
        super(context);
        setUp();
    }

    public UAVImageEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public UAVImageEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    public UAVImageEffectView(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setUp();
    }


    /**
     * 获取场景相机
     */
    private void setUp() {
        // Called at the end of every constructor, after super(...); both public methods use the
        // camera stored here.
        camera = getSceneView().getScene().getCamera();
    }

    /**
     * 设置当前相机姿态信息。
     *
     * @param uavRecordParameter 当前要设置的飞机参数
     */
    public void updateCurrentCameraParameter(UAVRecordParameter uavRecordParameter) {
        // Either helper returns null when a field it needs is null; the camera is then left
        // untouched rather than half updated.
        Quaternion rotation = UAVRecordParameter.calculateRotation(uavRecordParameter);
        Point3D position = UAVRecordParameter.calculatePosition(uavRecordParameter, getDeviceLocation());
        if (rotation == null || position == null) {
            return;
        }
        camera.setWorldRotation(rotation);
        // The position is in unified coordinates and is mapped to the scene's axis layout before
        // being applied.
        camera.setWorldPosition(PointConvertTool.convertToVector3(position));

        if (isDebug) {
            Log.e("UAVImageEffectView", "TRACE-Line74" + PoseUtils.toEulerAngle(rotation).toString() + "-----" + position.toString());
        }
    }

    public ArrayList<UAVRecordParameter> getUavRecordParameters() {
        return uavRecordParameters;
    }

    public void setUavRecordParameters(ArrayList<UAVRecordParameter> uavRecordParameters) {
        // Once locked, the list and the reference pose can no longer be replaced.
        if (parameterLocked) {
            throw new IllegalStateException("Parameter has been locked.");
        }
        // At least two records are required, since the duration below reads the first and the
        // last.
        if (uavRecordParameters.size() < 2) {
            throw new IllegalArgumentException("The size of ArrayList<UAVRecordParameter> must be > 2.");
        }

        this.uavRecordParameters = uavRecordParameters;

        {
            initialParameter = uavRecordParameters.get(0);

            // Integer division by 1000: timestamps 1000 and 61500 give 60.
            this.flightDuration = (uavRecordParameters.get(uavRecordParameters.size() - 1).getUnixTimeStamp() - //
                    initialParameter.getUnixTimeStamp()) / 1000;

            // 固定基准点：以初始参数的位置覆盖设备位置
            setDeviceLocation(new Location(//
                    initialParameter.getSensorLongitude(), //
                    initialParameter.getSensorLatitude(), //
                    initialParameter.getPlatformHeight() + initialParameter.getCameraRelativeHeight()));
            // 设置摄像头视角度数
            camera.setVerticalFovDegrees(initialParameter.getVerticalFOV());
            camera.setNearClipPlane(0.1f);
            camera.setFarClipPlane(1000f);

            // A null rotation, caused by a missing angle field, keeps the camera's current
            // rotation.
            Quaternion rotation = UAVRecordParameter.calculateRotation(initialParameter);
            if (rotation != null) {
                camera.setWorldRotation(rotation);
            }
        }


    }

}
