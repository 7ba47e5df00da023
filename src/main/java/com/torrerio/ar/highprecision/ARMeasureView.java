/*
 * A RelativeLayout that hosts a GLSurfaceView running an ARCore session. On every rendered frame
 * it hit-tests a fixed screen-centre MotionEvent against detected planes to keep a cursor anchor
 * and to collect measurement anchors. Public calls such as addPoint, undo, clearAll, startMeasure
 * and stopMeasure only change fields that onDrawFrame reads on the GL thread in its next frame.
 * onDrawFrame recomputes the current, total and last-segment lengths, reports changes through
 * OnLengthChangedListener, and draws the camera image, planes, markers and line segments. onResume
 * creates and resumes the session, and onPause stops the surface view before the session.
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
import com.torrerio.ar.arlayer.DisplayRotationHelper;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * AR高精度模式下的测量视图，需要跟踪平面，并进行长度的测量
 */
public class ARMeasureView extends RelativeLayout {
    private static final String TAG = ARMeasureView.class.getSimpleName();

    public enum FlagType {
        RED_FLAG, PIN_BOWLING
    }

    /**
     * Points flagRenderer at a renderer that onSurfaceCreated already builds, so no GL work is
     * needed here; the change shows from the next onDrawFrame on.
     */
    public void setFlagType(FlagType flagType) {
        switch (flagType) {
            case RED_FLAG:
                flagRenderer = redFlagRenderer;
                break;
            case PIN_BOWLING:
                flagRenderer = pinRenderer;
                break;
            default:
                break;
        }
    }

    /**
     * 外部调用，发出将当前点设置为测量点的请求
     */
    public void addPoint() {
        // Only raises a flag; the anchor is created on the GL thread at the next frame whose
        // centre ray hits inside a plane while measuring is true, so several calls before that
        // frame still add one point.
        requestPoint();
    }

    /**
     * 外部调用，开始测量
     */
    public void startMeasure() {
        // While measuring is false, each plane hit still removes the old cursor anchor without
        // adding a new one, no measure point is added and the current-length callback is not sent.
        setMeasuring(true);
    }

    /**
     * 外部调用，停止测量
     */
    public void stopMeasure() {
        setMeasuring(false);
    }

    /**
     * 撤销最后一个测量点
     */
    public void undo() {
        // onDrawFrame draws from the shorter list on its next frame, but the new total is reported
        // only after a later plane hit runs the length checks.
        if (measureAnchors.size() > 0) {
            measureAnchors.remove(measureAnchors.size() - 1);
        }
    }

    /**
     * 清除所有点
     */
    public void clearAll() {
        if (measureAnchors.size() > 0) {
            // Passing the list to its own removeAll empties it; the size guard skips the call when
            // there is nothing to remove.
            measureAnchors.removeAll(measureAnchors);
        }
    }

    private void requestPoint() {
        if (!isPointRequested()) {
            setPointRequested(true);
        }
    }

    /**
     * Set by requestPoint and cleared by onDrawFrame right after it creates the measure anchor, so
     * one request yields one point.
     */
    private boolean pointRequested = false;

    private void setPointRequested(boolean pointRequested) {
        this.pointRequested = pointRequested;
    }

    private boolean isPointRequested() {
        return pointRequested;
    }

    /**
     * Starts true, so a new view shows a cursor and takes points without startMeasure being
     * called.
     */
    private boolean measuring = true;

    private void setMeasuring(boolean measuring) {
        this.measuring = measuring;
    }

    /**
     * 获取当前线段长度，即当前设备在空间中的位置和测量点在空间中的位置的距离
     */
    private float getCurrentLength() {
        // Distance from the device camera to the latest plane hit; both camera and lastHitResult
        // are assigned in onDrawFrame before the only call to this method.
        Pose cameraPose = camera.getPose();
        Pose currentAnchorPose = lastHitResult.getHitPose();
        return getDistance(cameraPose, currentAnchorPose);
    }

    /**
     * 获取当前命中点与最后一个测量点之间的距离
     */
    private float getLastPointDistance() {
        // With no measure point this reports 0.
        if (measureAnchors.size() < 1) {
            return 0.0f;
        }
        // Length of the segment that addPoint would close, e.g. last point at (0,0,0) and hit at
        // (0.3,0,0.4) give 0.5.
        Pose lastAnchor = lastHitResult.getHitPose();
        Pose prevAnchor = measureAnchors.get(measureAnchors.size() - 1).getPose();
        return getDistance(lastAnchor, prevAnchor);
    }

    /**
     * 获取总长度，所有测量点之间的距离总和
     */
    private float getTotalLength() {
        // Sums consecutive pairs, so the order in which points were added decides the result.
        return getPathLength(measureAnchors);
    }

    /**
     * 获取所有测量点的平面坐标(x, -z)，没有测量点时返回null
     */
    public Point2Ds getTotalPoints() {
        return buildPoint2Ds();
    }

    private Context context;

    /**
     * Builds the GL view and then starts the ARCore session at once, so context must be an
     * Activity because onResume casts it.
     */
    public ARMeasureView(Context context) {
        super(context);
        this.context = context;
        initView();
        onResume();
        /*
        onResume是Activity的方法，因为这里的视图没有Activity的生命周期，因此手动调用
         */
    }

    public ARMeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        onResume();
    }

    /**
     * 将世界坐标系的点转换成Point2Ds
     */
    private Point2Ds buildPoint2Ds() {
        // Callers get null rather than an empty Point2Ds when there are no points.
        if (measureAnchors.size() == 0) {
            return null;
        }
        Point2Ds point2Ds = new Point2Ds();
        for (int i = 0; i < measureAnchors.size(); i++) {
            // Keeps world x and negates world z, dropping height, so a point at world (1, 0.5, -2)
            // becomes (1, 2).
            point2Ds.add(new Point2D(measureAnchors.get(i).getPose().getTranslation()[0],
                    -measureAnchors.get(i).getPose().getTranslation()[2]));
        }
        return point2Ds;
    }

    private void initView() {
        // The rotation helper must exist before TapHelper takes it, and createRenderer must run
        // before createGlSurfaceView because setRenderer reads the renderer field.
        displayRotationHelper = new DisplayRotationHelper(context);
        frameTracker = new TapHelper(context, displayRotationHelper);
        // One synthetic ACTION_DOWN at the centre of the full display, reused every frame as the
        // hit-test ray, so the measured point is always what the screen centre looks at.
        tapEvent = MotionEvent.obtain(downTime, eventTime, action, getResources().getDisplayMetrics().widthPixels / 2,
                getResources().getDisplayMetrics().heightPixels / 2, metaState);
        createRenderer();
        createGlSurfaceView();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        glSurfaceView.setLayoutParams(layoutParams);
        addView(glSurfaceView);
    }

    private void createGlSurfaceView() {
        glSurfaceView = new GLSurfaceView(context);
        // Asks GLSurfaceView to keep the EGL context across pause so the textures and models
        // loaded in onSurfaceCreated may survive.
        glSurfaceView.setPreserveEGLContextOnPause(true);
        glSurfaceView.setEGLContextClientVersion(2);
        // RGBA at 8 bits per channel with a 16-bit depth buffer and no stencil.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.setRenderer(renderer);
        // Continuous rendering makes onDrawFrame run every frame even without input; with the
        // default blocking update the rate follows the camera.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    // Temporary buffers allocated here to reduce number of allocations for each copyPose call.
    private final float[] translationBuffer = new float[3];
    private final float[] rotationBuffer = new float[4];

    /**
     * Reads the anchor pose into the shared buffers and builds a standalone Pose from them;
     * drawLine only reads the translations of the result.
     */
    private Pose copyPose(Anchor anchor) {
        Pose pose = anchor.getPose();
        pose.getTranslation(translationBuffer, 0);
        pose.getRotationQuaternion(rotationBuffer, 0);
        return new Pose(translationBuffer, rotationBuffer);
    }

    /**
     * Written in onSurfaceChanged, which GLSurfaceView calls before the first onDrawFrame, so
     * drawLine does not divide by the initial zero height.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Although the parameters are named for the camera, callers pass measure and cursor anchor
     * poses.
     */
    private void drawLine(Pose cameraPose, Pose anchorPose, float[] viewMatrix, float[] projectionMatrix) {
        float lineWidth = 0.002f;
        // Scales the half-height by the aspect ratio, e.g. 1080x2160 gives z = 0.002 / 2160 * 1080
        // = 0.001.
        float z = lineWidth / viewHeight * viewWidth;
        // 理论上应该是根据两个点的距离右向量和前向量决定4个点的坐标，但是为了简化，直接就平行面进行直线的填充

        lineRenderer.setVertices(cameraPose.tx() - lineWidth, cameraPose.ty() + z, cameraPose.tz() - lineWidth,
                cameraPose.tx() + lineWidth, cameraPose.ty() + z, cameraPose.tz() + lineWidth,
                anchorPose.tx() + lineWidth, anchorPose.ty() + z, anchorPose.tz() + lineWidth,
                anchorPose.tx() - lineWidth, anchorPose.ty() + z, anchorPose.tz() - lineWidth,
                cameraPose.tx() - lineWidth, cameraPose.ty() - z, cameraPose.tz() - lineWidth,
                cameraPose.tx() + lineWidth, cameraPose.ty() - z, cameraPose.tz() + lineWidth,
                anchorPose.tx() + lineWidth, anchorPose.ty() - z, anchorPose.tz() + lineWidth,
                anchorPose.tx() - lineWidth, anchorPose.ty() - z, anchorPose.tz() - lineWidth);
        lineRenderer.draw(viewMatrix, projectionMatrix);
    }

    /**
     * Fixed values for the synthetic centre tap, captured once when the view is built.
     */
    long downTime = SystemClock.uptimeMillis();
    long eventTime = SystemClock.uptimeMillis();
    int action = 0;
    int metaState = 0;
    MotionEvent tapEvent;

    /**
     * Replaced by each frame's camera in onDrawFrame.
     */
    private Camera camera;
    // Last plane hit result.
    private HitResult lastHitResult;

    /**
     * 得到多个点之间路径的总长度(所有相邻点之间的距离总和)
     */
    private float getPathLength(ArrayList<Anchor> anchors) {
        // Fewer than two anchors give 0; points (0,0,0), (1,0,0), (1,0,1) give 1 + 1 = 2.
        if (anchors.size() <= 1) {
            return 0;
        }
        float result = 0;
        for (int i = 1; i < anchors.size(); i++) {
            result += getDistance(anchors.get(i - 1).getPose(), anchors.get(i).getPose());
        }
        return result;
    }

    private Pose currentAnchorPose = null;
    DecimalFormat lengthFormat = new DecimalFormat("0.0000");

    /**
     * Scratch arrays for getDistance, which is reached only from onDrawFrame's length checks, so
     * one thread fills them.
     */
    private float[] pt1 = new float[3];
    private float[] pt2 = new float[3];

    /**
     * 获取两个姿态之间的距离(位移的模长)
     */
    private float getDistance(Pose pose1, Pose pose2) {
        // A missing pose yields 0 instead of an exception.
        if (pose1 == null || pose2 == null) {
            return 0.0f;
        }

        pose1.getTranslation(pt1, 0);
        pose2.getTranslation(pt2, 0);

        float length = VectorUtils.distance(pt1, pt2);
        return length;
    }

    /**
     * Last reported values; primitive float != treats -0.0f as equal to 0.0f, so a first total of
     * 0 with fewer than two points is not reported and the first callback comes with a nonzero
     * value.
     */
    private float currentLength = -0.0f;
    private float totalLength = -0.0f;
    private float lastPointDistance = -0.0f;

    /**
     * Its callbacks are called from onDrawFrame, on the GL rendering thread.
     */
    private OnLengthChangedListener lengthChangedListener = null;

    /**
     * 设置长度变化的监听
     */
    public void setOnLengthChangedListener(OnLengthChangedListener listener) {
        lengthChangedListener = listener;
    }

    private OnLengthChangedListener getLengthChangedListener() {
        return lengthChangedListener;
    }

    /**
     * AR运行时的状态
     */
    public enum RuntimeStatus {
        INITIAL_FAILED, //初始化失败
        SEARCHING_SURFACES, //正在查找平面
        SEARCHING_SURFACES_SUCCEED, //平面查找成功
        RUNTIME_TRACKING_PAUSED, //运行平面跟踪暂停
        RUNTIME_TRACKING_STOPPED //平面跟踪终止
    }

    private OnRuntimeStatusChangedListener runtimeStatusListener = null;

    /*
    设置AR运行状态的监听
     */
    public void setOnRuntimeStatusChangedLisener(OnRuntimeStatusChangedListener listener) {
        // The constructor already ran onResume before any listener could be set, so only later
        // onResume calls and frames reach a listener set here.
        runtimeStatusListener = listener;
    }

    public OnRuntimeStatusChangedListener getOnRuntimeStatusChangedListener() {
        return runtimeStatusListener;
    }

    /**
     * Updated with each frame and supplies the rotation pose used for the cross marker.
     */
    private TapHelper frameTracker;
    private Session session;
    /**
     * Becomes true after ARCore is asked to install, so the next onResume passes false to
     * requestInstall and does not prompt again.
     */
    private boolean installRequested;
    /**
     * Once true, the per-frame plane scan and the searching notice stop.
     */
    private boolean surfacesFound = false;

    private DisplayRotationHelper displayRotationHelper;
    private GLSurfaceView glSurfaceView;

    private final BackgroundRenderer backgroundRenderer = new BackgroundRenderer();
    private final ObjectRenderer unusedObjectRenderer = new ObjectRenderer();
    private final ObjectRenderer unusedObjectRenderer2 = new ObjectRenderer();

    private ObjectRendererWithMtl redFlagRenderer = new ObjectRendererWithMtl("flag2/1.obj");
    private ObjectRendererWithMtl crossRenderer = new ObjectRendererWithMtl("obj/cross.obj");
    private ObjectRendererWithMtl pinRenderer = new ObjectRendererWithMtl("obj/pin_bowling.obj");

    /**
     * Starts as the red flag until setFlagType picks another model.
     */
    private ObjectRendererWithMtl flagRenderer = redFlagRenderer;

    private final ObjectRenderer unusedObjectRenderer3 = new ObjectRenderer();
    private final ObjectRenderer unusedObjectRenderer4 = new ObjectRenderer();
    private final ObjectRenderer unusedObjectRenderer5 = new ObjectRenderer();

    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private final PointCloudRenderer pointCloudRenderer = new PointCloudRenderer();

    /**
     * Reused for every anchor drawn in a frame.
     */
    private final float[] modelMatrix = new float[16];

    // Anchor at the current plane hit.
    private final ArrayList<Anchor> hitAnchors = new ArrayList<Anchor>();

    private final float markerSize = 0.003f;

    /**
     * A zero translation, so composing with it leaves the anchor position unchanged.
     */
    private final Pose offsetPose = Pose.makeTranslation(0.0f, 0.0f, 0.0f);
    private final float[] forwardVector = new float[]{0, 0.5f, -1};

    // Line Renderer
    private LineRenderer lineRenderer = null;
    // Anchors of measure points.
    private final ArrayList<Anchor> measureAnchors = new ArrayList<Anchor>();

    private GLSurfaceView.Renderer renderer;

    /**
     * When true, frames stop after the background and point cloud, skipping planes, markers and
     * lines.
     */
    private boolean drawingPaused = false;

    /**
     * Planes, markers and lines are skipped on any frame where drawState equals drawStateLimit.
     */
    private int drawState = -1;
    private int drawStateLimit = 102;

    private boolean showPointCloud = false;

    private float[] pos = new float[7];

    private Point2D origin = new Point2D(0.0, 0.0);
    private Pose lastPose = null;


    private void createRenderer() {
        renderer = new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // This colour shows only where the camera background does not cover the surface.
                GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1.0f);

                // Create the texture and pass it to ARCore session to be filled during update().
                backgroundRenderer.createOnGlThread(context);

                // The point cloud, three models and LineRenderer share one try, so an IOException
                // skips every later step in it; the plane texture has its own try and still loads.
                try {
                    pointCloudRenderer.createOnGlThread(context);

                    crossRenderer.createOnGlThread(context);
                    pinRenderer.createOnGlThread(context);
                    redFlagRenderer.createOnGlThread(context);

                    lineRenderer = new LineRenderer();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to read obj file");
                }
                try {
                    planeRenderer.createOnGlThread(context, "obj/plane.png");
                } catch (IOException e) {
                    Log.e(TAG, "Failed to read plane texture");
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // Records the surface size so updateSessionIfNeeded can pass display geometry to
                // the session.
                displayRotationHelper.onSurfaceChanged(width, height);
                GLES20.glViewport(0, 0, width, height);

                viewWidth = width;
                viewHeight = height;
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // Clear screen to notify driver it should not load any pixels from previous frame.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                // The session is null while installation is pending or creation failed; such
                // frames only clear the screen.
                if (session == null) {
                    return;
                }
                // Notify ARCore session that the view size changed so that the perspective matrix
                // and the video background can be properly adjusted.
                displayRotationHelper.updateSessionIfNeeded(session);

                try {
                    // The background texture is handed to the session every frame, before update
                    // fills it.
                    session.setCameraTextureName(backgroundRenderer.getTextureId());

                    // Obtain the current frame from ARSession. When the configuration is set to
                    // UpdateMode.BLOCKING (it is by default), this will throttle the rendering to the
                    // camera framerate.
                    Frame frame = session.update();
                    Camera camera = frame.getCamera();
                    ARMeasureView.this.camera = camera;

                    // frameTracker sees each frame before drawing, so its rotation pose is current
                    // when the cross is drawn.
                    frameTracker.update(frame);
                    // Draw background.
                    backgroundRenderer.draw(frame);

                    MotionEvent tap = tapEvent;
                    // Both notices fire on every frame spent in that state, not once per change.
                    if (camera.getTrackingState() == TrackingState.PAUSED
                            && runtimeStatusListener != null) {
                        runtimeStatusListener.onRuntimeNotice(RuntimeStatus.RUNTIME_TRACKING_PAUSED, "lost tracking...");
                    }
                    if (camera.getTrackingState() == TrackingState.STOPPED
                            && runtimeStatusListener != null) {
                        runtimeStatusListener.onRuntimeNotice(RuntimeStatus.RUNTIME_TRACKING_STOPPED, "stop tracking.");
                    }

                    // Hit tests run only while tracking; the first plane hit inside the polygon is
                    // used and the loop breaks.
                    if (tap != null && camera.getTrackingState() == TrackingState.TRACKING) {
                        for (HitResult hit : frame.hitTest(tap)) {
                            // Check if any plane was hit, and if it was hit inside the plane polygon
                            Trackable trackable = hit.getTrackable();
                            if (trackable instanceof Plane
                                    && ((Plane) trackable).isPoseInExtents(hit.getHitPose())) {
                                // Keep only the most recent hit anchor.
                                if (hitAnchors.size() > 0) {
                                    // Detaching stops ARCore tracking the old cursor before it is
                                    // dropped from the list.
                                    hitAnchors.get(0).detach();
                                    hitAnchors.remove(0);
                                }
                                // Adding an Anchor tells ARCore that it should track this position in space.
                                if (measuring) {
                                    hitAnchors.add(hit.createAnchor());
                                }
                                // createAnchor is called again for the measure point, so the
                                // cursor and the new point are separate anchors at the same pose.
                                if (measuring && pointRequested) {
                                    measureAnchors.add(hit.createAnchor());
                                    pointRequested = false;
                                }

                                // Hits are sorted by depth. Consider only closest hit on a plane.
                                lastHitResult = hit;

                                // The current length is reported only while measuring; the total
                                // and last-segment values are checked on every plane hit
                                // regardless.
                                if (currentLength != getCurrentLength() && getLengthChangedListener() != null && measuring) {
                                    currentLength = getCurrentLength();
                                    getLengthChangedListener().onCurrentLengthChanged(currentLength);
                                }

                                if (totalLength != getTotalLength() && getLengthChangedListener() != null) {
                                    totalLength = getTotalLength();
                                    getLengthChangedListener().onTotalLengthChanged(totalLength);
                                }

                                if (lastPointDistance != getLastPointDistance() && getLengthChangedListener() != null) {
                                    lastPointDistance = getLastPointDistance();
                                    getLengthChangedListener().onCurrentToLastPntDstChanged(lastPointDistance);
                                }
                                break;
                            }
                        }
                    }
                    // When paused only the background is drawn; projection and drawing are
                    // skipped.
                    if (camera.getTrackingState() == TrackingState.PAUSED) {
                        return;
                    }

                    // Get projection matrix.
                    float[] projmtx = new float[16];
                    // Near plane 0.1 m, far plane 100000 m.
                    camera.getProjectionMatrix(projmtx, 0, 0.1f, 100000f);

                    // Get camera matrix and draw.
                    float[] viewmtx = new float[16];
                    camera.getViewMatrix(viewmtx, 0);

                    // Compute lighting from average intensity of the image.
                    float lightIntensity = frame.getLightEstimate().getPixelIntensity();
                    // Check if we detected at least one plane. If so, notify the listener.

                    if (!surfacesFound) {
                        // Looks for one tracking upward-facing plane; notifySurfacesFound sets
                        // surfacesFound only when a listener exists, so without one this scan
                        // repeats each frame.
                        for (Plane plane : session.getAllTrackables(Plane.class)) {
                            if (plane.getType() == Plane.Type.HORIZONTAL_UPWARD_FACING && plane.getTrackingState() == TrackingState.TRACKING) {
                                notifySurfacesFound();
                                break;
                            }
                        }
                    }

                    if (ARMeasureView.this.showPointCloud) //show point cloud in the screen
                    {
                        // Visualize tracked points.
                        PointCloud pointCloud = frame.acquirePointCloud();
                        pointCloudRenderer.update(pointCloud);
                        pointCloud.release();
                        pointCloudRenderer.draw(viewmtx, projmtx);
                    }

                    if (drawingPaused) {
                        return;
                    }

                    if (drawState == drawStateLimit) {
                        return;
                    }

                    // Drawn before the markers so the planes lie underneath them.
                    planeRenderer.drawPlanes(session.getAllTrackables(Plane.class), camera.getDisplayOrientedPose(), projmtx);

                    float scale = 1.0f;
                    // For the cursor: the flag uses the full anchor pose at scale 0.0025, and the
                    // cross uses the anchor position combined with frameTracker's rotation at
                    // scale 0.025.
                    for (Anchor anchor : hitAnchors) {
                        // Anchors that are paused or stopped are not drawn this frame.
                        if (anchor.getTrackingState() != TrackingState.TRACKING) {
                            continue;
                        }
                        anchor.getPose().toMatrix(modelMatrix, 0);
                        if (flagRenderer != null) {
                            flagRenderer.updateModelMatrix(modelMatrix, 0.0025f);
                            flagRenderer.draw(viewmtx, projmtx, lightIntensity);
                        }

                        currentAnchorPose = anchor.getPose();
                        Pose poseTranslation = currentAnchorPose.compose(offsetPose).extractTranslation();
                        Pose poseRotationTranslation = poseTranslation.compose(frameTracker.getRotationPose());

                        Pose poseRotation = poseTranslation;
                        float[] outpoint = new float[3];
                        currentAnchorPose.rotateVector(forwardVector, 0, outpoint, 0);

                        // Angle of the rotated forward vector in the x-z plane, turned into a
                        // rotation about axis 1 by PoseUtils.
                        float rotate = -(float) Math.atan2(outpoint[2], outpoint[0]);
                        Pose rotatePose = PoseUtils.makeAxisRotation(1, rotate);

                        poseRotation = poseTranslation.compose(rotatePose);

                        poseRotationTranslation.toMatrix(modelMatrix, 0);
                        crossRenderer.updateModelMatrix(modelMatrix, 0.025f);
                        crossRenderer.draw(viewmtx, projmtx, lightIntensity);
                    }

                    for (Anchor anchor : measureAnchors) {
                        if (anchor.getTrackingState() != TrackingState.TRACKING) {
                            continue;
                        }
                        anchor.getPose().toMatrix(modelMatrix, 0);
                        if (flagRenderer != null) {
                            flagRenderer.updateModelMatrix(modelMatrix, 0.0025f);
                            flagRenderer.draw(viewmtx, projmtx, lightIntensity);
                        }
                    }
                    // One segment per consecutive pair, so three points draw two lines.
                    if (measureAnchors.size() > 1) {
                        Pose pose0 = copyPose(measureAnchors.get(0));
                        for (int i = 1; i < measureAnchors.size(); i++) {
                            Pose pose1 = copyPose(measureAnchors.get(i));
                            drawLine(pose0, pose1, viewmtx, projmtx);
                            pose0 = pose1;
                        }
                    }

                    // Draws the line from the last measure point to the cursor, which follows the
                    // screen centre.
                    if (hitAnchors.size() > 0) {
                        if (measureAnchors.size() > 0) {
                            Pose start = measureAnchors.get(measureAnchors.size() - 1).getPose();
                            Pose end = hitAnchors.get(0).getPose();
                            drawLine(start, end, viewmtx, projmtx);
                        }
                    }

                } catch (Throwable t) {
                    // Avoid crashing the application due to unhandled exceptions.
                    Log.e(TAG, "Exception on the OpenGL thread", t);
                }
            }
        };
    }

    private void notifySearchingSurfaces() {
        // Sent on each onResume until a surface is found.
        if (!surfacesFound) {
            if (runtimeStatusListener != null) {
                runtimeStatusListener.onRuntimeNotice(RuntimeStatus.SEARCHING_SURFACES, "Searching for surfaces...");
            }
        }
    }

    private void notifySurfacesFound() {

        // surfacesFound changes only when a listener is set, so the success notice is sent once,
        // to the first listener present when a plane is found.
        if (!surfacesFound) {
            if (runtimeStatusListener != null) {
                surfacesFound = true;
                runtimeStatusListener.onRuntimeNotice(RuntimeStatus.SEARCHING_SURFACES_SUCCEED, "Searching surfaces succeed.");
            }
        }
    }

    private AlertDialog alertDialog = null;

    /**
     * With no session nothing is paused, including the surface view.
     */
    public void onPause() {
        // Note that the order matters - GLSurfaceView is paused before the session so that it does not try to query
        // the session. If Session is paused before GLSurfaceView, GLSurfaceView may still call session.update() and
        // get a SessionPausedException

        if (session != null) {
            frameTracker.onPause();
            displayRotationHelper.onPause();
            glSurfaceView.onPause();
            session.pause();
        }
    }

    public void onResume() {
        if (session == null) {
            Exception exception = null;
            String message = null;
            try {
                // A context that is not an Activity throws ClassCastException here, which the last
                // catch turns into the message that the device does not support AR.
                switch (ArCoreApk.getInstance().requestInstall((Activity) context, !installRequested)) {
                    case INSTALL_REQUESTED:
                        installRequested = true;
                        // Returns before resuming the surface view; the next onResume, after
                        // ARCore is installed, tries again with prompting off.
                        return;
                    case INSTALLED:
                        break;
                }
                session = new Session((Activity) context);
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

            // Without a listener a failure is neither reported nor logged, and execution continues
            // to resume the surface view, whose frames only clear the screen.
            if (message != null && runtimeStatusListener != null) {
                runtimeStatusListener.onRuntimeNotice(RuntimeStatus.INITIAL_FAILED, message);
                Log.e(TAG, "Exception creating session", exception);
                return;
            }
        }
        if (session != null) {
            try {
                // A CameraNotAvailableException is only printed; the session is kept and the views
                // still resume.
                session.resume();
            } catch (CameraNotAvailableException e) {
                e.printStackTrace();
            }
        }

        // Runs on every resume, including when the session could not be resumed.
        notifySearchingSurfaces();
        // Note that order matters - see the note in onPause(), the reverse applies here.
        glSurfaceView.onResume();
        displayRotationHelper.onResume();
        frameTracker.onResume();
    }
}
