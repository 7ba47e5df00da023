/*
 * Shows a Huawei AR Engine session on two stacked surfaces: a GLSurfaceView that this class
 * renders itself, drawing the camera image and optionally the detected planes, and a translucent
 * HwArSceneView on top that renders the scene nodes. onResume creates and configures the ARSession
 * once and hands it to the scene view. After that, each onDrawFrame pulls a frame from the
 * session, passes it to the scene view, and updates the camera pose, the background texture and
 * the light estimate. Taps that hit no scene node go through a GestureDetector to a plane hit
 * test, whose result goes to an OnTapPlaneListener. The lifecycle methods, the error handler and
 * the GL-thread callbacks all share the arSession field.
 */
package com.torrerio.ar.areffect;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.filament.View;
import com.google.are.sceneform.AnchorNode;
import com.google.are.sceneform.FrameTime;
import com.google.are.sceneform.HitTestResult;
import com.google.are.sceneform.HwArSceneView;
import com.google.are.sceneform.NodeParent;
import com.google.are.sceneform.Scene;
import com.huawei.hiar.ARCamera;
import com.huawei.hiar.ARConfigBase;
import com.huawei.hiar.AREnginesApk;
import com.huawei.hiar.ARFrame;
import com.huawei.hiar.ARHitResult;
import com.huawei.hiar.ARPlane;
import com.huawei.hiar.ARSession;
import com.huawei.hiar.ARTrackable;
import com.huawei.hiar.ARWorldTrackingConfig;
import com.huawei.hiar.exceptions.ARCameraNotAvailableException;
import com.huawei.hiar.exceptions.ARUnSupportedConfigurationException;
import com.huawei.hiar.exceptions.ARUnavailableClientSdkTooOldException;
import com.huawei.hiar.exceptions.ARUnavailableServiceApkTooOldException;
import com.huawei.hiar.exceptions.ARUnavailableServiceNotInstalledException;
import com.torrerio.ar.Point3D;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This view is the Renderer of its own GLSurfaceView, so onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame run on that view's GL thread.
 */
public class HmsAREffectView extends EffectView implements GLSurfaceView.Renderer {
    private static final String TAG = HmsAREffectView.class.getSimpleName();
    /**
     * 渲染AR场景的SurfaceView，以下间称AR SurfaceView
     */
    private HwArSceneView arSceneView;
    /**
     * 渲染摄像头画面的GLSurfaceView，以下间称Camera SurfaceView
     */
    private GLSurfaceView glSurfaceView;
    /**
     * Camera SurfaceView FrameRender
     */
    private BackgroundRenderer backgroundRenderer = new BackgroundRenderer();
    /**
     * 用于渲染检测到平面的效果
     */
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    /**
     * handleTap reads this once per tap, and while it is null no hit test is done.
     */
    private OnTapPlaneListener onTapPlaneListener;
    /**
     * 用于处理单击事件检测平面
     */
    private GestureDetector gestureDetector;
    // 设置默认不绘制检测到平面的效果
    private boolean drawPlanes = false;
    /**
     * AR场景操作类型
     */
    private ARAction arAction = ARAction.PAN;
    private String errorMessage = null;
    /**
     * Null until onResume creates it, and set back to null when the camera cannot open, on
     * destroy, and after a session error. onDrawFrame and onPause leave the session alone while it
     * is null.
     */
    private ARSession arSession;
    private ARWorldTrackingConfig arConfig;

    public HwArSceneView getArSceneView() {
        return arSceneView;
    }

    /**
     * arSceneView is assigned only in initView. onResume does nothing while it is still null, but
     * registerUpdateListener dereferences it and needs initView to have run already.
     */
    public HmsAREffectView(Context context) {
        super(context);
        onResume();
        registerUpdateListener();
    }

    public HmsAREffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onResume();
        registerUpdateListener();
    }

    public HmsAREffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onResume();
        registerUpdateListener();
    }

    public HmsAREffectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onResume();
        registerUpdateListener();
    }

    private void setUp() {
        // The gesture detector only gets touches whose hit test found no node, so tapping a node
        // never reaches the plane hit test in handleTap.
        arSceneView.getScene().addOnPeekTouchListener(new Scene.OnPeekTouchListener() {
            @Override
            public void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
                if (hitTestResult.getNode() == null) {
                    gestureDetector.onTouchEvent(motionEvent);
                }
            }
        });
    }

    @Override
    protected NodeParent getParentNode() {
        try {
            return arSceneView.getScene();
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    protected void initView() {
        // Both children fill this view. The GLSurfaceView is added first so it lies below the
        // scene view, which is then put on top of the window.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        glSurfaceView = new GLSurfaceView(m_Context);
        glSurfaceView.setLayoutParams(layoutParams);
        this.addView(glSurfaceView);
        // Camera SurfaceView will not create/destroy OpenGL context during activity's life cycle. {@link GLSurfaceView}
        glSurfaceView.setPreserveEGLContextOnPause(true);
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.setRenderer(this);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        arSceneView = new HwArSceneView(m_Context);
        // The scene view is also stored in the inherited m_SceneView field, so the base class
        // refers to this same instance.
        super.m_SceneView = arSceneView;
        arSceneView.setZOrderOnTop(true);
        arSceneView.setZOrderMediaOverlay(true);
        arSceneView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // A translucent surface format plus translucent Filament blending leave the scene's empty
        // areas see-through, so the camera image drawn by the GLSurfaceView below stays visible.
        arSceneView.getRenderer().getFilamentView().setBlendMode(View.BlendMode.TRANSLUCENT);
        this.addView(arSceneView, layoutParams);
        // 绑定前后视图
        arSceneView.bindBackgroundRender(glSurfaceView);
        // 这个手势识别器不应拦截每一次触摸事件，让 ArSceneView 触摸事件实现处理依然存在节点触摸事件，
        // 但在将触摸事件传递给节点侦听器后对触摸事件进行解码，目前只有在没有 ARNode 被点击，认为 ARPlane 被点击的情况下才调用 onSingleTapUp
        gestureDetector = new GestureDetector(m_Context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {

                handleTap(event);
                // False reports the tap as not consumed; setUp ignores the detector's return value
                // either way.
                return false;
            }
        });
        setUp();
    }

    /**
     * Reports the first hit, in the order hitTest returns them, that is a plane and whose pose
     * lies inside that plane's polygon. Nothing is reported when the camera is not tracking, when
     * no hit qualifies, or when any input is null.
     */
    private void handleTap(MotionEvent motionEvent) {
        ARFrame frame = arSceneView.getArFrame();
        // The listener is copied to a local so that the listener checked for null is the one that
        // gets called, even if setOnTapPlaneListener replaces it in between.
        OnTapPlaneListener listener = onTapPlaneListener;
        if (frame != null && listener != null && motionEvent != null
                && frame.getCamera().getTrackingState() == ARTrackable.TrackingState.TRACKING) {
            for (ARHitResult hit : frame.hitTest(motionEvent)) {
                ARTrackable trackable = hit.getTrackable();
                if (trackable instanceof ARPlane && ((ARPlane) trackable).isPoseInPolygon(hit.getHitPose())) {
                    ARPlane arPlane = (ARPlane) trackable;
                    //平面
                    // Create an anchor to mark the position relative to the world that was hit
                    AnchorNode anchorNode = new AnchorNode(hit.createAnchor());

                    // The anchor node is used only to read the hit's world position and is not
                    // attached to the scene here. The same position is given as both the parent
                    // position and the hit point.
                    Point3D position = PointConvertTool.convertToPoint3D(anchorNode.getWorldPosition());
                    TouchResult touchResult = new TouchResult();
                    touchResult.setDistance(hit.getDistance());
                    touchResult.setParentPosition(position);
                    touchResult.setHitPoint3D(position);
                    listener.onTapPlane(touchResult, new Plane(arPlane), motionEvent);

                    return;
                }
            }
        }
    }

    @Override
    public void setOnSceneTouchListener(final OnSceneTouchListener listener) {
        // This replaces the scene's touch listener. With a null listener, every scene touch is
        // reported as handled.
        arSceneView.getScene().setOnTouchListener(new Scene.OnTouchListener() {
            @Override
            public boolean onSceneTouch(HitTestResult hitTestResult, MotionEvent event) {
                if (listener == null){
                    return true;
                }
                return listener.onSceneTouch(new TouchResult(hitTestResult),event);
            }
        });
    }

    public void setOnTapPlaneListener(OnTapPlaneListener listener) {
        this.onTapPlaneListener = listener;
    }

    private void registerUpdateListener() {
        // updateListener runs on each scene update; it reads the latest ARFrame and returns early
        // when there is none or the camera is not tracking.
        arSceneView.getScene().addOnUpdateListener(updateListener);
    }

    private Scene.OnUpdateListener updateListener = new Scene.OnUpdateListener() {
        @Override
        public void onUpdate(FrameTime frameTime) {
            ARFrame frame = arSceneView.getArFrame();
            if (frame == null) {
                return;
            }
            ARCamera arCamera = frame.getCamera();
            if (arCamera.getTrackingState() != ARTrackable.TrackingState.TRACKING) {
                return;
            }
        }
    };

    @Override
    public void onResume() {
        // 检查是否已经初始过sceneForm  {@link ArSceneView}
        if (arSceneView == null) {
            return;
        }
        registerOrientationListener();
        if (arSceneView.getSession() == null) {
            try {
                boolean isInstallArEngineApk = isArEngineReady();
                if (!isInstallArEngineApk) {
                    // prompt user to download Huawei AREngine
                    Toast.makeText(m_Context, "Please update HuaweiARService", Toast.LENGTH_SHORT).show();
                    return;
                }
                // install success
                // create session
                arSession = new ARSession(m_Context);
                // Sets world tracking with auto focus, the performance-first power mode and
                // semantic mode 1.
                arConfig = new ARWorldTrackingConfig(arSession);
                arConfig.setFocusMode(ARConfigBase.FocusMode.AUTO_FOCUS);
                arConfig.setPowerMode(ARConfigBase.PowerMode.PERFORMANCE_FIRST);
                arConfig.setSemanticMode(1);
                arSession.configure(arConfig);
                if (arSession == null) {
                    Toast.makeText(m_Context, "Failed to create AR session(null)", Toast.LENGTH_SHORT).show();
                    return;
                }
                setArSession(arSession);
            } catch (Exception e) {
                handleSessionError(e);
            }
        }

        // The scene view is resumed even when no session was created above. If the camera cannot
        // be opened, the session reference is dropped and the GLSurfaceView is not resumed.
        try {
            arSceneView.resume();
        } catch (ARCameraNotAvailableException e) {
            Toast.makeText(m_Context, "Camera open failed, please restart the app", Toast.LENGTH_LONG).show();
            arSession = null;
            return;
        }
        glSurfaceView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The session and the GL surface are paused only when a session exists.
        if (arSession != null) {
            arSession.pause();
            glSurfaceView.onPause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (arSession != null) {
            // Explicitly close ARSession to release native resources.
            arSession.stop();
            arSession = null;
        }
        glSurfaceView.onPause();
    }

    /**
     * 是否AR引擎已经准备好了
     */
    private boolean isArEngineReady() {
        return AREnginesApk.isAREngineApkReady(m_Context);
    }

    /**
     * 处理AR会话错误
     */
    private void handleSessionError(Exception e) {
        // 未安装服务时沿用之前的提示信息
        if (!(e instanceof ARUnavailableServiceNotInstalledException)) {
            if (e instanceof ARUnavailableServiceApkTooOldException) {
                errorMessage = "Please update HuaweiARService.apk";
            } else if (e instanceof ARUnavailableClientSdkTooOldException) {
                errorMessage = "Please update this app";
            } else if (e instanceof ARUnSupportedConfigurationException) {
                errorMessage = "The configuration is not supported by the device!";
            } else {
                errorMessage = "Failed to create AR session";
            }
        }
        Toast.makeText(this.m_Context, errorMessage, Toast.LENGTH_LONG).show();
        // A session already created in onResume is stopped and dropped, so onDrawFrame skips
        // drawing from then on.
        if (arSession != null) {
            arSession.stop();
            arSession = null;
        }
    }

    public ARSession getArSession() {
        return arSession;
    }

    /**
     * newSession must not be null, because it is given to the scene view and then immediately
     * handed the camera texture name.
     */
    public void setArSession(ARSession newSession) {
        this.arSession = newSession;
        // 设置会话Session
        arSceneView.setupSession(arSession);
        arSession.setCameraTextureName(backgroundRenderer.getTextureName());
    }

    public ARAction getArAction() {
        return arAction;
    }

    public void setArAction(ARAction arAction) {
        this.arAction = arAction;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1.0f);
        // 创建渲染摄像机图像的渲染器
        backgroundRenderer.init();
        try {
            // The camera and plane GL resources are created here because they need this callback's
            // GL context. A missing plane texture is only logged, and drawing goes on without it.
            this.planeRenderer.load(m_Context,"obj/ar_imb_plane_texture.png");
        } catch (IOException e) {
            Log.e(TAG, "Failed to read plane texture");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // 设置视窗大小
        backgroundRenderer.setViewport(width, height);
        GLES20.glViewport(0, 0, width, height);

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (arSession != null) {
            // Clear screen to notify driver it should not load any pixels from previous frame.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            boolean hasTexturePainted = true;
            try {
                // update() yields the latest camera frame. A null frame leaves the scene view's
                // previous frame in place, turns off HDR light estimation and ends this draw.
                ARFrame frame = arSession.update();

                if (frame == null) {
                    hasTexturePainted = false;
                } else {
                    arSceneView.setArFrame(frame);
                }

                // If not tracking, don't draw 3D objects.
                ARCamera arCamera = frame == null ? null : frame.getCamera();
                if (arCamera == null) {
                    arSceneView.getScene().setUseHdrLightEstimate(false);
                    return;
                }
                if (hasTexturePainted) {
                    arSceneView.getScene().getCamera().updateTrackedPose(arCamera);
                    // The texture name is set again on every frame because setArSession may have
                    // run before onSurfaceCreated created the background texture.
                    arSession.setCameraTextureName(backgroundRenderer.getTextureName());
                    backgroundRenderer.update(frame);
                    arSceneView.updateLightEstimate(frame);
                }
                // Visualize detected planes.
                if (drawPlanes) {
                    // The projection uses a near plane of 0.1 and a far plane of 100000, and the
                    // planes are drawn from the display-oriented camera pose.
                    float[] projectMatrix = new float[16];
                    arCamera.getProjectionMatrix(projectMatrix, 0, 0.1f, 100000.0f);
                    planeRenderer.draw(this.arSession.getAllTrackables(ARPlane.class), arCamera.getDisplayOrientedPose(), projectMatrix);
                }

            } catch (ARCameraNotAvailableException e) {
                // A camera failure skips only the rest of this frame, including the FPS log.
                Log.w(TAG, "Exception updating AR Session", e);
                return;
            }
            // isDebug is inherited; when it is set, every drawn frame logs the current FPS.
            if (isDebug) {
                StringBuilder sb = new StringBuilder();
                appendFps(sb);
                Log.e("DEBUGFPS", "onDrawFrame: " + sb.toString());
            }
        }
    }

    private int frameCount = 0;
    private long lastFpsTime;
    private float fps;

    /**
     * Counts frames and, once more than half a second has passed since lastFpsTime, recomputes fps
     * and restarts the count; in between it returns the previous value. For example, 30 frames
     * over 600 ms give 30 / 0.6 = 50.
     */
    private float calculateFps() {
        frameCount++;
        long curTime = System.currentTimeMillis();
        if ((curTime - lastFpsTime) / 1000.0f > 0.5f) {
            fps = frameCount / ((curTime - lastFpsTime) / 1000.0f);
            frameCount = 0;
            lastFpsTime = curTime;
        }
        return fps;
    }

    private void appendFps(StringBuilder sb) {
        float fps = calculateFps();
        sb.append("FPS=");
        sb.append(fps);
        sb.append(System.lineSeparator());
    }
}
