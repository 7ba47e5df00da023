/*
 * Drives the scene camera from a list of recorded flight parameters while the video plays.
 * setUavRecordParameters must come before start: it stores the list, derives the playback period
 * from the first and last timestamps, places the device at the first record and sets the camera's
 * field of view and first rotation. start locks the list until stop; while locked, each video
 * frame leads, at most every 33 ms, to a fractional record index from the player position, a
 * linear blend of two neighbouring records, and a camera pose from UAVRecordParameter. updateFrame
 * instead seeks and poses the camera from one given record.
 */
package com.torrerio.ar.areffect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;

import com.google.are.sceneform.Camera;
import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.utils.PoseUtils;

import java.util.ArrayList;

/**
 * 视频特效视图,按无人机飞行记录参数在播放时同步相机的位置和姿态
 */
public class UAVVideoEffectView extends VideoEffectView {
    /**
     * Milliseconds between the first and last record timestamps; the player position is taken
     * modulo this value.
     */
    private long duration = 0;
    /**
     * True from start until stop; it blocks setUavRecordParameters and enables per-frame syncing.
     */
    private boolean parameterLocked = false;
    private UAVRecordParameter firstParameter;
    private ArrayList<UAVRecordParameter> uavRecordParameters;
    private Vector3 unitX = new Vector3(1, 0, 0);
    private Vector3 unitY = new Vector3(0, 1, 0);
    private Vector3 unitZ = new Vector3(0, 0, 1);
    /**
     * Wall-clock time of the last camera sync, used to skip frames less than 33 ms apart.
     */
    private long lastUpdateTime;
    /**
     * 相机
     */
    private Camera camera;

    public UAVVideoEffectView(Context context) {
        super(context);
        setUp();
    }

    /**
     * Private, so it does not replace VideoEffectView's own private setUp; the superclass
     * constructor runs that one first, then each constructor here calls this one.
     */
    private void setUp() {
        camera = getSceneView().getScene().getCamera();
        // These clip planes hold until setUavRecordParameters widens the far plane to 5000.
        getSceneView().getScene().getCamera().setNearClipPlane(0.1F);
        getSceneView().getScene().getCamera().setFarClipPlane(1000.0F);
    }

    public UAVVideoEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public UAVVideoEffectView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    public UAVVideoEffectView(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setUp();
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Exceptions from syncing are dropped, for example the ArithmeticException from the modulo
        // when duration is 0, so the superclass still flags the new frame and notifies listeners.
        if (parameterLocked && uavRecordParameters != null) {
            try {
                syncCameraToPlayback();
            } catch (Exception e) {
                // do nothing
            }
        }
        super.onFrameAvailable(surfaceTexture);
    }

    /**
     * 更新媒体位置
     *
     * @param uavRecordParameter 指定无人机属性
     */
    public void updateCurrentCameraParameter(final UAVRecordParameter uavRecordParameter) {
        Quaternion rotation = UAVRecordParameter.calculateRotation(uavRecordParameter);
        // The position is computed against the device location, which setUavRecordParameters sets
        // from the first record.
        Point3D position = UAVRecordParameter.calculatePosition(uavRecordParameter, getDeviceLocation());
        // If no rotation or no position can be computed for this record, the camera keeps its
        // current pose.
        if (rotation == null || position == null)
            return;
        camera.setWorldRotation(rotation);
        camera.setWorldPosition(PointConvertTool.convertToVector3(position));
        if (isDebug) {
            Log.e("UAVVideoEffectView", "IKKYU-Line162" + PoseUtils.toEulerAngle(rotation).toString() + "-----" + position.toString());
        }
    }

    // 按播放进度插值出当前参数并更新相机,两次更新至少间隔33毫秒
    private void syncCameraToPlayback() {
        long t = System.currentTimeMillis();
        // 33 ms caps camera updates at about 30 per second, however often frames arrive.
        if (t - lastUpdateTime < 33)
            return;
        lastUpdateTime = t;
        // Maps playback position to a fraction in [0, 1) of the record span, then to a fractional
        // record index from 1. For example, 10 records at fraction 0.5 give index 5.5.
        double a = (mediaPlayer.getCurrentPosition() % duration);
        double b = (double) a / duration;
        double index = 1 + (uavRecordParameters.size() - 1) * b;
        UAVRecordParameter parameter = interpolateParameter(index);
        updateCurrentCameraParameter(parameter);
    }

    @SuppressLint("DefaultLocale")
    private UAVRecordParameter interpolateParameter(double index) {
        // Index 5.5 gives lastPosition 5, position 4 and weight 0.5, so list entries 4 and 5 are
        // blended half and half. Indexes from syncCameraToPlayback lie in [1, size), which keeps
        // both lookups in range.
        int lastPosition = (int) index;
        int position = lastPosition - 1;
        double weight = index - lastPosition;
        if (lastPosition > uavRecordParameters.size()) {
            return uavRecordParameters.get(uavRecordParameters.size() - 1);
        }
        UAVRecordParameter current = uavRecordParameters.get(position);
        UAVRecordParameter last = uavRecordParameters.get(lastPosition);
        UAVRecordParameter parameter = new UAVRecordParameter();
        // The identifier records the blend weight: an entry with id A at weight 0.5 gives A+0.500.
        // String.format uses the default locale for the decimal mark.
        parameter.setUniqueIdentifier(current.getUniqueIdentifier() + "+" + String.format("%.3f", weight));
        // Every field is a straight linear blend, current + weight × (next − current); the cast
        // truncates the timestamp.
        parameter.setUnixTimeStamp((long) (current.getUnixTimeStamp() + weight * (last.getUnixTimeStamp() - current.getUnixTimeStamp())));
        parameter.setSensorLatitude(current.getSensorLatitude() + weight * (last.getSensorLatitude() - current.getSensorLatitude()));
        parameter.setSensorLongitude(current.getSensorLongitude() + weight * (last.getSensorLongitude() - current.getSensorLongitude()));
        parameter.setPlatformHeight((float) (current.getPlatformHeight() + weight * (last.getPlatformHeight() - current.getPlatformHeight())));
        parameter.setPlatformYaw((float) (current.getPlatformYaw() + weight * (last.getPlatformYaw() - current.getPlatformYaw())));
        parameter.setPlatformPitch((float) (current.getPlatformPitch() + weight * (last.getPlatformPitch() - current.getPlatformPitch())));
        parameter.setPlatformRoll((float) (current.getPlatformRoll() + weight * (last.getPlatformRoll() - current.getPlatformRoll())));
        parameter.setFocalLength35mmEq((float) (current.getFocalLength35mmEq() + weight * (last.getFocalLength35mmEq() - current.getFocalLength35mmEq())));
        parameter.setVerticalFOV((float) (current.getVerticalFOV() + weight * (last.getVerticalFOV() - current.getVerticalFOV())));
        parameter.setCameraRelativeYaw((float) (current.getCameraRelativeYaw() + weight * (last.getCameraRelativeYaw() - current.getCameraRelativeYaw())));
        parameter.setCameraRelativePitch((float) (current.getCameraRelativePitch() + weight * (last.getCameraRelativePitch() - current.getCameraRelativePitch())));
        parameter.setCameraRelativeRoll((float) (current.getCameraRelativeRoll() + weight * (last.getCameraRelativeRoll() - current.getCameraRelativeRoll())));
        parameter.setCameraRelativeHeight((float) (current.getCameraRelativeHeight() + weight * (last.getCameraRelativeHeight() - current.getCameraRelativeHeight())));
        return parameter;
    }

    /**
     * 获取无人机参数
     *
     * @return 无人机参数链表
     */
    public ArrayList<UAVRecordParameter> getUavRecordParameters() {
        return uavRecordParameters;
    }

    /**
     * 设置无人机参数
     *
     * @param uavRecordParameters 无人机参数链表
     */
    public void setUavRecordParameters(
            ArrayList<UAVRecordParameter> uavRecordParameters) {
        if (parameterLocked)
            throw new IllegalStateException("Parameter has been locked.");
        // At least two records are required, so interpolation always has a pair to blend.
        if (uavRecordParameters.size() < 2)
            throw new IllegalArgumentException("The size of ArrayList<UAVRecordParameter> must be > 2.");
        // The list itself is kept, not copied, so later changes to it reach interpolation.
        this.uavRecordParameters = uavRecordParameters;
        firstParameter = uavRecordParameters.get(0);
        UAVRecordParameter lastParameter = uavRecordParameters
                .get(uavRecordParameters.size() - 1);
        try {
            // The span between the first and last timestamps, in milliseconds as the player's
            // position, becomes the playback period. If reading a timestamp throws
            // NullPointerException, it stays 0.
            duration = lastParameter.getUnixTimeStamp() - firstParameter
                    .getUnixTimeStamp();
        } catch (NullPointerException e) {
            duration = 0;
        }

        // The device height is the first record's platform height plus its camera relative height.
        setDeviceLocation(new Location(firstParameter.getSensorLongitude(), firstParameter.getSensorLatitude(), firstParameter.getPlatformHeight() + firstParameter.getCameraRelativeHeight()));

        camera.setVerticalFovDegrees(firstParameter.getVerticalFOV());
        camera.setNearClipPlane(0.1F);
        // The far plane of 5000 replaces the 1000 set in setUp.
        camera.setFarClipPlane(5000.0F);
        // 初始化定位
        Quaternion rotation = UAVRecordParameter
                .calculateRotation(firstParameter);
        if (rotation != null)
            camera.setWorldRotation(rotation);
    }

    /**
     * 开始播放,会锁定当前Parameter的设置
     *
     * @see UAVVideoEffectView#setUavRecordParameters(ArrayList)
     */
    @Override
    public void start() {
        // Locking before playback begins means the list cannot change while frames are being
        // synced.
        parameterLocked = true;
        super.start();
    }

    @Override
    public void pause() {
        // Pausing keeps the lock, so the list stays fixed until stop.
        super.pause();
    }

    /**
     * 停止播放,并解锁当前Parameter
     */
    @Override
    public void stop() {
        super.stop();
        // The lock is released only after the player is paused and rewound, so
        // setUavRecordParameters may then be called again.
        parameterLocked = false;
    }

    /**
     * 更新指定时间帧视频
     *
     * @param timeInMillis       指定需要更新的帧
     * @param uavRecordParameter 指定无人机属性
     */
    public void updateFrame(int timeInMillis, UAVRecordParameter uavRecordParameter) {
        try {
            // The given record is applied as is, without interpolation; an
            // IndexOutOfBoundsException from either call is only logged.
            mediaPlayer.seekTo(timeInMillis);
            updateCurrentCameraParameter(uavRecordParameter);
        } catch (IndexOutOfBoundsException e) {
            Log.e("UAVVideoView", "updateFrame: ", e);
        }
    }
}
