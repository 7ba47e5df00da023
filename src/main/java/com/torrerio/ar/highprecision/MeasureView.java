/*
 * Hosts a GL surface that runs an ARCore session and measures distances on detected planes. Each
 * frame casts a fixed ray through the screen centre, draws the camera image, planes and an
 * optional point cloud, and turns the first plane hit into a single cursor anchor. When
 * addNewRecord has set the pending flag, that same hit also becomes a new measurement point, and
 * the recorded points are drawn as a polyline with a segment to the cursor. Changed lengths go to
 * an OnLengthChangedListener and session states go to an OnRuntimeStatusChangedListener. The GL
 * thread writes camera, lastHitResult and both anchor lists every frame, while public methods
 * called from other threads read or edit them. onResume creates the session lazily and must be
 * paired with onPause by the host.
 */
package com.torrerio.ar.highprecision;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.google.ar.core.Anchor;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Camera;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.PointCloud;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;
import com.torrerio.ar.SuperMapLicenseChecker;
import com.torrerio.ar.arlayer.DisplayRotationHelper;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3D;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 测量控件
 */
public class MeasureView extends RelativeLayout {

    /**
     * {@link GLSurfaceView} is a view that renders a series of OpenGL calls on a UI thread using its own dedicated EGL
     * context.
     */
    private GLSurfaceView surfaceView;

    //判断是否继续AR
    private boolean installRequested;
    //ARCore对话和会话
    private Session session;
    //辅助{@link GLSurfaceView}为相机提供持久视图
    private DisplayRotationHelper displayRotationHelper;
    //判断点的状态
    private TapHelper tapHelper;
    //辅助渲染背景图
    private final BackgroundRenderer backgroundRenderer = new BackgroundRenderer();

    //渲染物体
    private final ObjectRenderer spareObjectRenderer = new ObjectRenderer();
    private final ObjectRenderer secondSpareObjectRenderer = new ObjectRenderer();

    /**
     * Each of these model renderers gets its GL resources only in onSurfaceCreated, on the GL
     * thread, before any frame draws it.
     */
    private ObjectRendererWithMtl redFlagRenderer = new ObjectRendererWithMtl("flag2/1.obj");    //渲染红色旗帜
    private ObjectRendererWithMtl crossRenderer = new ObjectRendererWithMtl("obj/cross.obj");    //绘制十字叉
    private ObjectRendererWithMtl pinBowlingRenderer = new ObjectRendererWithMtl("obj/pin_bowling.obj"); //绘制保龄球瓶

    /**
     * Model drawn at the cursor anchor and at every measurement point; setFlagType swaps it
     * between the red flag and the bowling pin, and the next drawn frame uses the new one.
     */
    private ObjectRendererWithMtl currentFlagRenderer = redFlagRenderer;

    private final ObjectRenderer thirdSpareObjectRenderer = new ObjectRenderer();
    private final ObjectRenderer fourthSpareObjectRenderer = new ObjectRenderer();
    private final ObjectRenderer fifthSpareObjectRenderer = new ObjectRenderer();

    //渲染平面
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    //渲染点cloud
    private final PointCloudRenderer pointCloudRenderer = new PointCloudRenderer();

    //临时矩阵分配渲染
    private final float[] anchorMatrix = new float[16];

    private static final String TAG = MeasureView.class.getSimpleName();

    /**
     * Holds at most one anchor, the current cursor: onDrawFrame detaches and removes the old
     * anchor before it adds the new one.
     */
    private final ArrayList<Anchor> anchors = new ArrayList<>();

    /**
     * Must be an Activity, because onResume casts it for the install request and for the session.
     */
    private Context context;

    private final float lineWidth = 0.003f;

    //锚点位姿的偏移量（零偏移）
    private final Pose identityOffsetPose = Pose.makeTranslation(0.0f, 0.0f, 0.0f);

    //水平放置的旗帜应该面临的方向。
    private final float[] forwardVector = {0, 0.5f, -1};


    /**
     * 渲染线
     */
    private LineRenderer lineRenderer = null;

    // 存放测量过程中点的list
    private final ArrayList<Anchor> measurePoints = new ArrayList<>();

    /**
     * One-shot request set by addNewRecord and consumed by the next frame whose centre ray hits a
     * plane while support is enabled; that hit becomes exactly one new measurement point.
     */
    private boolean recordPending = false;

    /**
     * When false, a plane hit still removes the old cursor but adds no new one, records no point
     * and sends no current-length update.
     */
    private boolean supportEnabled = true;

    /**
     * Read on the GL thread every frame, so a change takes effect on the next drawn frame.
     */
    private boolean pointCloudEnabled = false;

    public void enablePointCloud(boolean pointCloudEnabled) {
        this.pointCloudEnabled = pointCloudEnabled;
    }

    public boolean isEnablePointCloud() {
        return pointCloudEnabled;
    }

    /**
     * 添加新的记录
     */
    public void addNewRecord() {
        // Repeated calls before a frame consumes the flag still record only one point.
        if (!isRecordPending()) {
            this.setRecordPending(true);
        }

    }

    private void setRecordPending(boolean recordPending) {
        this.recordPending = recordPending;
    }

    private boolean isRecordPending() {
        return recordPending;
    }

    public void enableSupport(boolean supportEnabled) {
        this.supportEnabled = supportEnabled;
    }

    public boolean isEnableSupport() {
        return supportEnabled;
    }

    /**
     * This needs camera and lastHitResult, which are set only after a frame has hit a plane.
     */
    public float getCurrentLengthToSurface() {
        // Compares only the translations, so the result is the straight-line distance in ARCore
        // world units (metres) from the camera to the last plane hit.
        return measureDistance(camera.getPose(), lastHitResult.getHitPose());
    }

    /**
     * 获取当前点到最后一个测量点的长度
     */
    public float getCurrentToLastPntDst() {
        // No recorded point yields 0; from a single point the segment to the reticle is measured.
        if (measurePoints.size() < 1) {
            return 0;
        } else {
            // Measured from the current hit, so the value follows the cursor even while the point
            // list stays the same; for example, last point (0,0,0) and hit (0.3,0,0.4) give 0.5.
            return measureDistance(lastHitResult.getHitPose(), measurePoints.get(measurePoints.size() - 1).getPose());
        }
    }

    /**
     * Once either save method sets this, onDrawFrame returns right after the point cloud on every
     * frame, and nothing in this class resets it.
     */
    private boolean poseSaved = false;
    private boolean flagEnabled = false;

    /**
     * -1 means no special mode; only MODE_INDOORPOSITIONING changes behaviour, stopping each frame
     * after the point cloud like poseSaved does.
     */
    private int mode = -1;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public static int MODE_INDOORPOSITIONING = 102;

    private float[] poseBuffer = new float[7];


    /**
     * 保存当前相机位置
     */
    public void saveCurrentPoseTranslation(float poseBuffer[]) {
        // A null buffer returns before poseSaved is set, so drawing is not affected.
        if (null == poseBuffer) {
            return;
        }
        // The flag is set even before the first frame, when camera is still null; the buffer is
        // then left unchanged but placement stops anyway.
        poseSaved = true;
        if (camera != null) {
            // Writes x, y, z into indices 0 to 2, so the buffer needs at least three entries.
            camera.getPose().getTranslation(poseBuffer, 0);
        }
    }

    /**
     * 保存当前相机旋转
     */
    public void saveCurrentPoseRotation(float rotateBuffer[]) {
        if (null == rotateBuffer) {
            return;
        }
        poseSaved = true;
        if (camera != null) {
            // Writes the quaternion as x, y, z, w into indices 0 to 3, so the buffer needs at
            // least four entries.
            camera.getPose().getRotationQuaternion(rotateBuffer, 0);
        }
    }

    public float getTotalLengthOfSides() {
        // Only the recorded points count, not the cursor; for example, points (0,0,0), (1,0,0) and
        // (1,0,1) give 2.
        return sumSegmentLengths(measurePoints);
    }

    /**
     * Map-plane offset added to ARCore world positions by getCurrentDevicePosition and
     * getFixedTotalPoints; it starts at the origin.
     */
    private Point2D fixedPoint = new Point2D(0.0, 0.0);
    public void setFixedPoint(Point2D fixed){
        this.fixedPoint = fixed;
    }

    /**
     * Reference camera pose; getRelativePosition and getCurrentDevicePosition dereference both it
     * and camera, so they need initialCurrentPosition called after at least one frame.
     */
    private Pose initialPose = null;
    public void initialCurrentPosition() {
        // camera is set only in onDrawFrame, so this needs a frame to have been drawn first.
        initialPose = camera.getPose();
    }
    public Point3D getRelativePosition() {
        // Maps world axes to (x, -z, up): for example, a camera moved from (0,0,0) to (1,1.5,-2)
        // gives (1,2,1.5).
        return new Point3D(camera.getPose().getTranslation()[0] - initialPose.getTranslation()[0], -camera.getPose().getTranslation()[2] + initialPose.getTranslation()[2], camera.getPose().getTranslation()[1] - initialPose.getTranslation()[1]);
    }

    public Point2D getCurrentDevicePosition(){
        double fixedX = fixedPoint.getX();
        double fixedY = fixedPoint.getY();
        // Same mapping in 2D plus the fixed offset; for example, fixed (10,20) and a move from the
        // origin to x=1, z=-2 give (11,22).
        Point2D res = new Point2D(fixedX + camera.getPose().getTranslation()[0] - initialPose.getTranslation()[0], fixedY - camera.getPose().getTranslation()[2] + initialPose.getTranslation()[2]);
        return res;
    }

    private Point2Ds buildFixedPoints(){
        // Returns null rather than an empty collection when no point is recorded, so callers of
        // getFixedTotalPoints must handle null.
        if(measurePoints.size() == 0){
            return null;
        }
        double fixedX = fixedPoint.getX();
        double fixedY = fixedPoint.getY();
        Point2Ds fixedPoints = new Point2Ds();
        for (int i = 0; i < measurePoints.size(); i++) {
            // Uses each anchor's absolute world translation, not one relative to initialPose; for
            // example, an anchor at (0.5,0,-1) with fixed (10,20) gives (10.5,21). Height is
            // dropped.
            Point2D point2D = new Point2D(fixedX + measurePoints.get(i).getPose().getTranslation()[0], fixedY - measurePoints.get(i).getPose().getTranslation()[2]);
            fixedPoints.add(point2D);
        }
        return fixedPoints;
    }

    private Point2Ds buildPoints(){
        if(measurePoints.size() == 0){
            return null;
        }
        Point2Ds fixedPoints = new Point2Ds();
        for (int i = 0; i < measurePoints.size(); i++) {
            // Same ground projection without the offset; getTotalPoints also returns null when no
            // point is recorded.
            Point2D point2D = new Point2D(measurePoints.get(i).getPose().getTranslation()[0], -measurePoints.get(i).getPose().getTranslation()[2]);
            fixedPoints.add(point2D);
        }
        return fixedPoints;
    }

    public Point2Ds getTotalPoints(){
        return buildPoints();
    }

    public Point2Ds getFixedTotalPoints(){
        return buildFixedPoints();
    }

    public MeasureView(Context context) {
        super(context);
        this.context = context;
        // A license check runs first; then the views and renderer are built, and onResume starts
        // the session at once.
        SuperMapLicenseChecker.checkSuperMapLicense(context);
        initViews();
        // A later lifecycle onResume from the host finds the session already set and only resumes
        // it and the views.
        onResume();
    }

    public MeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        SuperMapLicenseChecker.checkSuperMapLicense(context);
        initViews();
        onResume();
    }

    /**
     * 撤销上次操作
     */
    public void undo() {
        // Only recorded points are affected, not the cursor; the new total reaches the listener on
        // the next frame that hits a plane.
        if (measurePoints.size() > 0) {
            measurePoints.remove(measurePoints.size() - 1);
        }
    }

    /**
     * 清除数据
     */
    public void cleanAll() {
        // After clearing, the total-length callback reports 0 on the next frame that hits a plane.
        if (measurePoints.size() > 0) {
            measurePoints.removeAll(measurePoints);
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Must run before TapHelper is built, since TapHelper takes this helper.
        displayRotationHelper = new DisplayRotationHelper(context);
        tapHelper = new TapHelper(context, displayRotationHelper);
        // Synthetic event at the centre of the whole display, not of this view; onDrawFrame reuses
        // it every frame as the hit-test ray, so the cursor follows the screen centre. Action 0 is
        // ACTION_DOWN.
        tapEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                action,
                this.getResources().getDisplayMetrics().widthPixels / 2,
                this.getResources().getDisplayMetrics().heightPixels / 2,
                metaState
        );
        // The renderer has to exist before createGlSurfaceView passes it to setRenderer.
        createRenderer();
        createGlSurfaceView();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(params);

        addView(surfaceView);
    }

    /**
     * 创建GLSurface
     */
    private void createGlSurfaceView() {

        surfaceView = new GLSurfaceView(context);
        // Keeping the EGL context across pause lets GL resources from onSurfaceCreated outlive
        // pause, when the device allows it.
        surfaceView.setPreserveEGLContextOnPause(true);
        surfaceView.setEGLContextClientVersion(2);
        // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil.
        surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        surfaceView.setRenderer(renderer);
        // Continuous mode makes onDrawFrame, and so session.update, run every frame with no
        // invalidate calls.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * 复制锚点位姿时使用的缓冲区
     */
    private final float[] translationBuffer = new float[3];
    private final float[] rotationBuffer = new float[4];

    /**
     * Builds a fresh Pose from the anchor's current translation and rotation through the shared
     * buffers; it is called only from onDrawFrame, so only the GL thread uses those buffers.
     */
    private Pose copyAnchorPose(Anchor anchor) {
        Pose pose = anchor.getPose();
        pose.getTranslation(translationBuffer, 0);
        pose.getRotationQuaternion(rotationBuffer, 0);
        return new Pose(translationBuffer, rotationBuffer);
    }

    /**
     * Set in onSurfaceChanged; drawSegment divides by viewHeight, so it relies on that callback
     * having run.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * 绘制两点之间的线段
     *
     * @param start             起点位姿
     * @param end               终点位姿
     * @param cameraView        相机视图矩阵
     * @param cameraPerspective 相机投影矩阵
     */
    private void drawSegment(Pose start, Pose end, float[] cameraView, float[] cameraPerspective) {
        // Half-width in world units, offset on both x and z; it shadows the field of the same
        // name.
        float lineWidth = 0.002f;

        // Vertical half-thickness scaled by aspect ratio; for example, a 1080 by 2160 viewport
        // gives 0.002 / 2160 * 1080 = 0.001.
        float lineLength = lineWidth / viewHeight * viewWidth;

        // Eight corners of a thin box along the segment: four raised by lineLength and four
        // lowered, with each end shifted by plus or minus lineWidth on x and z.
        lineRenderer.setVertices(
                start.tx() - lineWidth, start.ty() + lineLength, start.tz() - lineWidth,
                start.tx() + lineWidth, start.ty() + lineLength, start.tz() + lineWidth,
                end.tx() + lineWidth, end.ty() + lineLength, end.tz() + lineWidth,
                end.tx() - lineWidth, end.ty() + lineLength, end.tz() - lineWidth,

                start.tx() - lineWidth, start.ty() - lineLength, start.tz() - lineWidth,
                start.tx() + lineWidth, start.ty() - lineLength, start.tz() + lineWidth,
                end.tx() + lineWidth, end.ty() - lineLength, end.tz() + lineWidth,
                end.tx() - lineWidth, end.ty() - lineLength, end.tz() - lineWidth
        );

        lineRenderer.draw(cameraView, cameraPerspective);
    }

    /**
     * Field initialisers run before the constructor body, so these are set when initViews builds
     * the synthetic tap from them.
     */
    long downTime = SystemClock.uptimeMillis();
    long eventTime = SystemClock.uptimeMillis();
    int action = 0;
    int metaState = 0;
    MotionEvent tapEvent;

    /**
     * Set by the GL thread on each frame and null until the first frame; the public pose and
     * length getters read it.
     */
    private Camera camera;
    /**
     * Most recent plane hit under the centre ray; it keeps the previous hit on frames where no
     * plane is hit.
     */
    private HitResult lastHitResult;
    private Pose lastAnchorPose = null;

    // Sum of the lengths of consecutive segments
    private float sumSegmentLengths(ArrayList<Anchor> _measurePoints) {
        // Fewer than two points form no segment, so the sum is 0.
        if (_measurePoints.size() <= 1) {
            return 0f;
        } else {
            float tempLength = 0f;
            for (int i = 1; i < _measurePoints.size(); i++) {
                // Adds each consecutive pair once; n points give n-1 distances.
                tempLength = tempLength + measureDistance(_measurePoints.get(i - 1).getPose(), _measurePoints.get(i).getPose());
            }
            return tempLength;
        }
    }

    DecimalFormat decimalFormat = new DecimalFormat("0.0000");    //格式化小数

    /**
     * Scratch buffers reused by measureDistance so that no array is allocated per call.
     */
    private float[] translation_1 = new float[3];
    private float[] translation_2 = new float[3];

    private float measureDistance(Pose pose_1, Pose pose_2) {
        // A null pose yields 0 instead of throwing.
        if (null == pose_1 || null == pose_2) {
            return 0f;
        }
        pose_1.getTranslation(translation_1, 0);
        pose_2.getTranslation(translation_2, 0);

        return VectorUtils.distance(translation_1, translation_2);
    }

    /**
     * Last values sent to the listener; -0.0f != 0f is false, so a first measured value of exactly
     * 0 is not reported.
     */
    private float currentLength = -0.0f;
    private float totalLength = -0.0f;
    private float currentToLastPointLength = -0.0f;
    private OnLengthChangedListener lengthChangedListener = null;

    public void setOnLengthChangedListener(OnLengthChangedListener lengthChangedListener) {
        this.lengthChangedListener = lengthChangedListener;
    }

    public OnLengthChangedListener getOnLengthChangedListener() {
        return this.lengthChangedListener;
    }

    private OnRuntimeStatusChangedListener runtimeStatusListener = null;

    /**
     * 设置状态监听改变
     *
     * @param statusListener 运行状态监听器
     */
    public void setOnRuntimeStatusChangedLisener(OnRuntimeStatusChangedListener statusListener) {
        // Notices arrive on the GL thread from onDrawFrame, and on the caller's thread from
        // onResume.
        this.runtimeStatusListener = statusListener;
    }

    public OnRuntimeStatusChangedListener getOnRuntimeStatusChangedListener() {
        return this.runtimeStatusListener;
    }

    /**
     * Latched true once a tracking upward-facing plane is seen while a listener is set; after that
     * the per-frame plane scan stops.
     */
    private boolean searchSucceeded = false;

    /**
     * 界面在ARCore中的运行状态
     */
    public enum RuntimeStatus {
        /**
         * INITIAL_FAILED comes from onResume and SEARCHING_SURFACES from each resume until
         * success; the succeed value is sent once, and PAUSED and STOPPED are sent on every frame
         * while that state lasts.
         */
        INITIAL_FAILED,
        SEARCHING_SURFACES,
        SEARCHING_SURFACES_SUCCEED,
        RUNTIME_TRACKING_PAUSED,
        RUNTIME_TRACKING_STOPPED
    }

    /**
     * 显示的旗帜类型类型
     */
    public enum FlagType {
        RED_FLAG,
        PIN_BOWLING,
    }

    public void setFlagType(FlagType flagType) {
        // A null flagType throws NullPointerException from the switch.
        switch (flagType) {
            case RED_FLAG:
                currentFlagRenderer = redFlagRenderer;
                break;
            case PIN_BOWLING:
                currentFlagRenderer = pinBowlingRenderer;
                break;
        }
    }

    /**
     * this renderer should be created when the view is created
     */
    private GLSurfaceView.Renderer renderer;

    private void createRenderer() {

        renderer = new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
                GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1.0f);
                // Created first because onDrawFrame hands its texture id to the session as the
                // camera target.
                backgroundRenderer.createOnGlThread(context);
                // An IOException from any model skips the rest of this block, including creation
                // of lineRenderer, which drawSegment uses.
                try {
                    pointCloudRenderer.createOnGlThread(context);

                    crossRenderer.createOnGlThread(context);
                    pinBowlingRenderer.createOnGlThread(context);
                    redFlagRenderer.createOnGlThread(context);

                    // Built here because its constructor may need the GL context, unlike the
                    // renderers created as fields.
                    lineRenderer = new LineRenderer();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to read obj file");
                }
                try {
                    // A separate try, so a missing plane texture does not affect the models.
                    planeRenderer.createOnGlThread(context, "obj/plane.png");
                } catch (IOException e) {
                    Log.e(TAG, "Failed to read plane texture");
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // The helper records the size so that updateSessionIfNeeded can pass the new
                // display geometry to the session.
                displayRotationHelper.onSurfaceChanged(width, height);
                GLES20.glViewport(0, 0, width, height);
                viewWidth = width;
                viewHeight = height;
            }

            @Override
            public void onDrawFrame(GL10 gl10) {
                // Cleared even without a session, so the screen shows the clear colour until one
                // exists.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                if (session == null) {
                    return;
                }
                // Runs before session.update so that the frame uses the current rotation and
                // viewport.
                displayRotationHelper.updateSessionIfNeeded(session);
                try {
                    // Must be set before update so that the camera image goes into the background
                    // texture.
                    session.setCameraTextureName(backgroundRenderer.getTextureId());
                    Frame frame = session.update();
                    Camera camera = frame.getCamera();
                    MeasureView.this.camera = camera;
                    // Updated every frame before the anchor loop reads its rotation pose.
                    tapHelper.update(frame);
                    backgroundRenderer.draw(frame);

                    // The background is still drawn and the notice sent while tracking is paused,
                    // but nothing is placed or measured.
                    if (camera.getTrackingState() == TrackingState.PAUSED) {
                        if (MeasureView.this.runtimeStatusListener != null) {
                            MeasureView.this.runtimeStatusListener.onRuntimeNotice(RuntimeStatus.RUNTIME_TRACKING_PAUSED, "lost tracking...");
                        }
                        return;
                    }

                    float[] projectionMatrix = new float[16];
                    // Near plane 0.1 and far plane 100000 in world units.
                    camera.getProjectionMatrix(projectionMatrix, 0, 0.1f, 100000.0f);
                    float[] cameraPerspective = projectionMatrix;
                    float[] cameraView = new float[16];
                    camera.getViewMatrix(cameraView, 0);

                    // The light estimate is passed to every model draw in this frame.
                    float lightIntensity = frame.getLightEstimate().getPixelIntensity();
                    if (isEnablePointCloud()) {
                        // Update and render point cloud
                        PointCloud pointCloud = frame.acquirePointCloud();
                        if (pointCloud != null) {
                            pointCloudRenderer.update(pointCloud);
                            // Released as soon as update has consumed it, before draw.
                            pointCloud.release();
                            pointCloudRenderer.draw(cameraView, cameraPerspective);
                        }
                    }

                    // After a pose is saved, only the background and point cloud are drawn; no hit
                    // test, planes, markers or lines.
                    if (poseSaved) {
                        return;
                    }

                    if (MeasureView.this.mode == MeasureView.MODE_INDOORPOSITIONING) {
                        return;
                    }

                    // The same centre event every frame, so placement needs no user touch.
                    MotionEvent tap = tapEvent;

                    // The notice repeats every frame while stopped; hit testing is skipped because
                    // it needs TRACKING, but planes and markers still draw.
                    if (camera.getTrackingState() == TrackingState.STOPPED) {
                        if (MeasureView.this.runtimeStatusListener != null) {
                            MeasureView.this.runtimeStatusListener.onRuntimeNotice(RuntimeStatus.RUNTIME_TRACKING_STOPPED, "stop tracking.");
                        }
                    }

                    if (tap != null && camera.getTrackingState() == TrackingState.TRACKING) {
                        // ARCore sorts hits by distance, so the nearest qualifying plane hit is
                        // used and the loop breaks after it.
                        for (HitResult hit : frame.hitTest(tap)) {
                            Trackable trackable = hit.getTrackable();
                            // Only hits inside a plane's detected polygon count, not anywhere on
                            // its infinite extension.
                            if (trackable instanceof Plane && ((Plane) trackable).isPoseInExtents(hit.getHitPose())) {
                                // 清除之前添加的锚点，只保留一个当前锚点
                                if (anchors.size() > 0) {
                                    anchors.get(0).detach();
                                    anchors.remove(0);
                                }

                                if (supportEnabled) {
                                    // Each createAnchor call makes a separate anchor, so the
                                    // cursor and a recorded point at the same pose are
                                    // independent.
                                    anchors.add(hit.createAnchor());
                                }

                                // Clearing the flag here makes one addNewRecord call record
                                // exactly one point.
                                if (supportEnabled && isRecordPending()) {
                                    measurePoints.add(hit.createAnchor());
                                    setRecordPending(false);
                                }
                                // Set before the getters below, which read it.
                                lastHitResult = hit;

                                // 距离更新
                                if (currentLength != getCurrentLengthToSurface() && getOnLengthChangedListener() != null && supportEnabled) {
                                    currentLength = getCurrentLengthToSurface();
                                    getOnLengthChangedListener().onCurrentLengthChanged(currentLength);
                                }
                                // 总长度更新
                                if (totalLength != getTotalLengthOfSides() && getOnLengthChangedListener() != null) {
                                    totalLength = getTotalLengthOfSides();
                                    getOnLengthChangedListener().onTotalLengthChanged(totalLength);
                                }
                                // 最后一个点到当前点的距离更新
                                if (currentToLastPointLength != getCurrentToLastPntDst() && getOnLengthChangedListener() != null) {
                                    currentToLastPointLength = getCurrentToLastPntDst();
                                    getOnLengthChangedListener().onCurrentToLastPntDstChanged(currentToLastPointLength);
                                }

                                break;
                            }
                        }
                    }

                    // Check if we detected at least one plane. If so, notify the listener.
                    if (!searchSucceeded) {
                        // Without a listener, notifySearchSucceed never latches, so this scan
                        // repeats every frame.
                        Collection<Plane> allPlanes = session.getAllTrackables(Plane.class);
                        for (Plane plane : allPlanes) {
                            if (plane.getType() == Plane.Type.HORIZONTAL_UPWARD_FACING
                                    && plane.getTrackingState() == TrackingState.TRACKING) {
                                MeasureView.this.notifySearchSucceed();
                                break;
                            }
                        }
                    }

                    // Visualize planes.
                    planeRenderer.drawPlanes(
                            session.getAllTrackables(Plane.class),
                            camera.getDisplayOrientedPose(),
                            projectionMatrix
                    );

                    // Scales the cross by 1/40 = 0.025.
                    float scaleFactor = 1.0f;
                    //渲染开始锚定位
                    for (Anchor anchor : anchors) {
                        // Anchors that are paused or stopped are skipped so that stale poses are
                        // not drawn.
                        if (anchor.getTrackingState() != TrackingState.TRACKING) {
                            continue;
                        }

                        anchor.getPose().toMatrix(anchorMatrix, 0);

                        if (currentFlagRenderer != null) {
                            // Flag models use a fixed scale of 0.0025.
                            currentFlagRenderer.updateModelMatrix(anchorMatrix, 0.0025f);
                            currentFlagRenderer.draw(cameraView, cameraPerspective, lightIntensity);
                        }

                        // Store the last anchor's pose
                        lastAnchorPose = anchor.getPose();

                        // Calculate position of plane
                        Pose poseTranslated = lastAnchorPose.compose(identityOffsetPose).extractTranslation();

                        // 叠加点击辅助类提供的旋转
                        Pose poseTransformed = poseTranslated.compose(tapHelper.getRotationPose());

                        float offsetRotationY;
                        //锚定点投影单位向量 calculate the rotation based on forwardVector
                        float[] previousForwardVector = new float[3];
                        lastAnchorPose.rotateVector(forwardVector, 0, previousForwardVector, 0);

                        // 计算锚点朝向的角度
                        offsetRotationY = -(float) Math.atan2(previousForwardVector[2], previousForwardVector[0]);
                        poseTranslated.compose(PoseUtils.makeAxisRotation(1, offsetRotationY));

                        // Use the transformed pose.
                        poseTransformed.toMatrix(anchorMatrix, 0);

                        crossRenderer.updateModelMatrix(anchorMatrix, scaleFactor / 40.0f);
                        crossRenderer.draw(cameraView, cameraPerspective, lightIntensity);
                    }

                    // Render measure points
                    for (Anchor anchor : measurePoints) {
                        // Recorded points that lose tracking stay in the list and still count in
                        // lengths; they are just not drawn.
                        if (anchor.getTrackingState() != TrackingState.TRACKING) {
                            continue;
                        }

                        anchor.getPose().toMatrix(anchorMatrix, 0);
                        if (currentFlagRenderer != null) {
                            currentFlagRenderer.updateModelMatrix(anchorMatrix, 0.0025f);
                            currentFlagRenderer.draw(cameraView, cameraPerspective, lightIntensity);
                        }
                    }

                    // Render segment
                    if (measurePoints.size() > 1) {
                        // Consecutive pairs are joined, so n points draw n-1 segments.
                        Pose _start = copyAnchorPose(measurePoints.get(0));
                        for (int j = 1; j < measurePoints.size(); j++) {
                            Pose _end = copyAnchorPose(measurePoints.get(j));
                            drawSegment(_start, _end, cameraView, cameraPerspective);
                            // Reusing the end pose as the next start avoids copying each anchor
                            // twice.
                            _start = _end;
                        }
                    }
                    // Rubber-band segment from the newest point to the cursor; it is absent while
                    // support is disabled, since no cursor anchor then exists.
                    if (anchors.size() > 0 && measurePoints.size() > 0) {
                        // 从最后一个测量点连线到当前锚点
                        Pose A = measurePoints.get(measurePoints.size() - 1).getPose();
                        Pose B = anchors.get(0).getPose();
                        drawSegment(A, B, cameraView, cameraPerspective);
                    }

                } catch (Throwable t) {
                    // Avoid crashing the application due to unhandled exceptions.
                    Log.e(TAG, "Exception on the OpenGL thread", t);
                }
            }
        };
    }

    public void onResume() {
        // The session is created only once; later calls skip straight to resuming.
        if (session == null) {
            Exception exception = null;
            String message = null;
            try {
                // Passing !installRequested means the install prompt can be requested only once;
                // INSTALL_REQUESTED returns before any view is resumed, so the host must call
                // onResume again afterwards.
                switch (ArCoreApk.getInstance().requestInstall((Activity) context, !installRequested)) {
                    case INSTALL_REQUESTED:
                        installRequested = true;
                        return;
                    case INSTALLED:
                        break;
                }

                // Throws ClassCastException if the context is not an Activity, which the generic
                // catch reports as no AR support.
                session = new Session(/* context= */ (Activity) context);
            } catch (UnavailableArcoreNotInstalledException e) {
                message = "Please install ARCore";
                exception = e;
            } catch (UnavailableUserDeclinedInstallationException e) {
                message = "Please install ARCore";
                exception = e;
            } catch (UnavailableApkTooOldException e) {
                message = "Please update ARCore";
                exception = e;
            } catch (UnavailableSdkTooOldException e) {
                message = "Please update this app";
                exception = e;
            } catch (Exception e) {
                message = "This device does not support AR";
                exception = e;
            }

            // Returns early only when a listener is set; without one, execution continues with a
            // null session and still resumes the views.
            if (message != null && runtimeStatusListener != null) {
                runtimeStatusListener.onRuntimeNotice(RuntimeStatus.INITIAL_FAILED, message);
                Log.e(TAG, "Exception creating session", exception);
                return;
            }
        }
        if (session != null) {
            try {
                // If the camera is unavailable, the trace is printed and the views still resume.
                session.resume();
            } catch (CameraNotAvailableException e) {
                e.printStackTrace();
            }
        }
        // Sends the searching notice on every resume until a plane has been found.
        notifySearching();
        // Resumed after the session so that the first onDrawFrame finds it running.
        surfaceView.onResume();
        displayRotationHelper.onResume();
        tapHelper.onResume();
    }

    private AlertDialog errorDialog = null;

    private void notifySearching() {
        if (!searchSucceeded) {
            if (runtimeStatusListener != null) {
                runtimeStatusListener.onRuntimeNotice(RuntimeStatus.SEARCHING_SURFACES, "Searching for surfaces...");
            }
        }
    }

    private void notifySearchSucceed() {
        if (!searchSucceeded) {
            if (runtimeStatusListener != null) {
                // Latched only when a listener exists, so the notice is never lost by having no
                // receiver.
                searchSucceeded = true;
                runtimeStatusListener.onRuntimeNotice(RuntimeStatus.SEARCHING_SURFACES_SUCCEED, "Searching surfaces succeed.");
            }
        }
    }

    public void onPause() {
        if (session != null) {
            // Nothing is paused when no session exists; the surface view is paused before
            // session.pause so that the GL thread stops calling session.update first.
            tapHelper.onPause();
            displayRotationHelper.onPause();
            surfaceView.onPause();
            session.pause();
        }
    }
}
