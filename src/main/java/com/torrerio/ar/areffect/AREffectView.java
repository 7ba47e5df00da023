/*
 * Wraps an ArSceneView as the AR-backed EffectView. initView creates the scene view and a gesture
 * detector, and each constructor then tries to start the ARCore session through onResume and sets
 * up plane rendering. Touches that hit no scene node are peeked and fed to the gesture detector.
 * Its single-tap callback hit-tests the current ARCore frame and reports the first hit inside a
 * detected plane polygon to the tap-plane listener. arSession is shared by onResume, setArSession,
 * onPause and setDepthOcclusionMode, and depth occlusion can only be changed once a session is
 * attached to the scene view.
 */
package com.torrerio.ar.areffect;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableException;
import com.google.are.sceneform.AnchorNode;
import com.google.are.sceneform.ArSceneView;
import com.google.are.sceneform.FrameTime;
import com.google.are.sceneform.HitTestResult;
import com.google.are.sceneform.NodeParent;
import com.google.are.sceneform.Scene;
import com.google.are.sceneform.rendering.CameraStream;
import com.google.are.sceneform.rendering.Texture;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.config.LayerUtilsOfArEffect;
import com.torrerio.ar.areffect.config.ResourceConfig;

import java.util.concurrent.CompletableFuture;

/**
 * AR场景视图
 */
public class AREffectView extends EffectView {
    private static final String logTag = AREffectView.class.getSimpleName();
    private GestureDetector gestureDetector;
    private OnTapPlaneListener tapPlaneListener;
    private boolean enabled = true;
    private Session arSession;
    private ARAction arAction = ARAction.PAN;
    private ArSceneView arSceneView;
    /**
     * Records the last mode that setDepthOcclusionMode applied to the camera stream; it starts as
     * disabled.
     */
    private DepthOcclusionMode depthOcclusionMode = DepthOcclusionMode.DEPTH_OCCLUSION_DISABLED;

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public AREffectView(Context context) {
        super(context);
        // onResume returns at once if arSceneView is still null, while setupPlaneTexture
        // dereferences arSceneView without a check, so the scene view must already exist when the
        // constructor body runs.
        onResume();
        setupPlaneTexture();
    }

    public AREffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onResume();
        setupPlaneTexture();
    }

    public AREffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onResume();
        setupPlaneTexture();
    }

    public AREffectView(Context context, AttributeSet attrSet, int defStyleAttr, int defStyleRes) {
        super(context, attrSet, defStyleAttr, defStyleRes);
        onResume();
        setupPlaneTexture();
    }

    private void setUp() {
            // Peek listeners see each touch before nodes handle it; only touches that hit no node
            // reach the gesture detector, so taps on placed models do not produce plane taps.
            arSceneView.getScene().addOnPeekTouchListener(new Scene.OnPeekTouchListener() {
                @Override
                public void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
                    if (hitTestResult.getNode() == null) {
                        gestureDetector.onTouchEvent(motionEvent);
                    }
                }
            });
    }

    /**
     * 获取父类节点
     */
    @Override
    protected NodeParent getParentNode() {
        NodeParent scene;
        // A null arSceneView surfaces here as NullPointerException and is mapped to a null parent,
        // so callers must handle null before the view is initialized.
        try {
            scene = arSceneView.getScene();
        } catch (NullPointerException e) {
            return null;
        }
        return scene;
    }

    @Override
    protected void initView() {
        arSceneView = new ArSceneView(m_Context);
        // The same instance is also kept in the inherited m_SceneView field.
        m_SceneView = arSceneView;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(arSceneView, params);


        gestureDetector = new GestureDetector(
                m_Context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        AREffectView.this.dispatchTapToPlane(e);
                        // Returning false leaves the tap unconsumed; reporting to the plane
                        // listener is its only effect here.
                        return false;
                    }
                });

        // Must run after gestureDetector is assigned, because the peek listener forwards touches
        // to it.
        setUp();
    }

    /**
     * 处理单击平面
     * 只有命中点位于平面区域内时才会触发平面的监听。
     * 在碰撞成功后，如果区域满足，返回碰撞点和平面。
     */
    private void dispatchTapToPlane(MotionEvent e) {
        Frame frame = arSceneView.getArFrame();
        // The listener is read once into a local, so the null check and the call use the same
        // reference.
        OnTapPlaneListener listener = tapPlaneListener;
        if (frame == null || listener == null || e == null) {
            return;
        }
        // Taps are dropped unless the camera is currently tracking.
        if (frame.getCamera().getTrackingState() == TrackingState.TRACKING) {
            // ARCore returns hit results sorted by distance, nearest first, so the loop reports
            // the closest qualifying plane hit.
            for (HitResult hit : frame.hitTest(e)) {
                Trackable trackable = hit.getTrackable();
                // A hit on a plane's infinite extent but outside its detected polygon is skipped.
                if (trackable instanceof com.google.ar.core.Plane
                        && (((com.google.ar.core.Plane) trackable).isPoseInPolygon(hit.getHitPose()))) {
                    Plane plane = new Plane((com.google.ar.core.Plane) trackable);
                    // An anchor is created at the hit pose; its world position is converted to a
                    // Point3D and used as both parent position and hit point.
                    AnchorNode node = new AnchorNode(hit.createAnchor());
                    Point3D worldCoordinate = PointConvertTool.convertToPoint3D(node.getWorldPosition());
                    TouchResult r = new TouchResult();
                    r.setDistance(hit.getDistance());
                    r.setParentPosition(worldCoordinate);
                    r.setHitPoint3D(worldCoordinate);
                    listener.onTapPlane(r, plane, e);
                    // Only the first qualifying hit is reported.
                    break;
                }
            }
        }
    }

    /**
     * 设置三维场景触摸监听器
     * @param listener 点击的监听
     */
    @Override
    public void setOnSceneTouchListener(final EffectView.OnSceneTouchListener listener) {
        arSceneView.getScene().setOnTouchListener(new Scene.OnTouchListener() {
            @Override
            public boolean onSceneTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
                boolean result = false;
                // With no listener the touch is reported as consumed.
                if (listener == null) {
                    result = true;
                } else {
                    result = listener.onSceneTouch(new TouchResult(hitTestResult), motionEvent);
                }
                return result;
            }
        });
    }

    public void setOnTapPlaneListener(EffectView.OnTapPlaneListener listener) {
        this.tapPlaneListener = listener;
    }

    private void setupPlaneTexture() {
        arSceneView.getScene().addOnUpdateListener(updateListener);
        // 取得指定的贴图资源id
        Integer texture = ResourceConfig.getInstance(getContext()).getArPlaneTexture();
        if (texture != null) {
            // 有设置，应用指定贴图
            Texture.Sampler sampler =
                    Texture.Sampler.builder()
                            .setMinFilter(Texture.Sampler.MinFilter.LINEAR)
                            .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                            .setWrapMode(Texture.Sampler.WrapMode.REPEAT).build();

            CompletableFuture<Texture> completableFuture =
                    Texture.builder().setSource(getContext(), texture).setSampler(sampler).build();
            // The texture is set on the plane material's "texture" parameter only after both the
            // material and the texture have finished loading.
            arSceneView.getPlaneRenderer().getMaterial().thenAcceptBoth(completableFuture, (material, loadedTexture) -> {
                material.setTexture("texture", loadedTexture);
            });
        } else {
            // 未设置贴图时隐藏平面
            arSceneView.getPlaneRenderer().setVisible(false);
        }
    }

    private Scene.OnUpdateListener updateListener = new Scene.OnUpdateListener() {
        @Override
        public void onUpdate(FrameTime frameTime) {
            Frame frame = arSceneView.getArFrame();
            if (frame == null) {
                return;
            }

            if (frame.getCamera().getTrackingState() != TrackingState.TRACKING) {
                return;
            }
        }
    };

    /**
     * 暂停Camera
     */
    @Override
    public void onPause() {
        // super.onPause runs first, then the session is paused if one is held.
        super.onPause();
        if (arSession != null) {
            arSession.pause();
        }
    }

    /**
     * 激活Camera
     */
    @Override
    public void onResume() {
        if (arSceneView == null) {
            return;
        }
        registerOrientationListener();

        // A session is created only when the scene view has none, so later resumes reuse the
        // attached session.
        if (arSceneView.getSession() == null) {
            try {
                // m_Context is cast to Activity, so a non-Activity context throws
                // ClassCastException here.
                arSession = LayerUtilsOfArEffect.createArSession((Activity) m_Context, false, Config.PlaneFindingMode.HORIZONTAL_AND_VERTICAL);
                // A null session from the helper ends onResume without resuming the scene view.
                if (arSession == null) {
                    return;
                }

                arSceneView.setupSession(arSession);
            } catch (UnavailableException e) {
                // After the exception is handled, execution still continues to resume the scene
                // view below.
                LayerUtilsOfArEffect.handleSessionException((Activity) m_Context, e);
            }
        }

        try {
            arSceneView.resume();
        } catch (CameraNotAvailableException ex) {
            LayerUtilsOfArEffect.displayError((Activity) m_Context, "Unable to get camera", ex);
        }
    }

    public Session getArSession() {
        return arSession;
    }

    public void setArSession(Session session) {
        // The new session replaces the held one and is attached to the scene view; onPause will
        // pause this one.
        this.arSession = session;
        this.arSceneView.setupSession(this.arSession);
    }

    public ARAction getArAction() {
        return arAction;
    }

    public void setArAction(ARAction arAction) {
        this.arAction = arAction;
    }

    /**
     * 设置AR平面的显隐
     */
    public void setPlaneVisible(boolean visible){
        arSceneView.getPlaneRenderer().setVisible(visible);
    }

    /**
     * ar平面是否显示
     */
    public boolean isPlaneVisible(){
        return getArSceneView().getPlaneRenderer().isVisible();
    }

    /**
     * 设置ARSession 深度状态
     */
    public boolean setDepthOcclusionMode(DepthOcclusionMode depthOcclusionMode) {

        // Both the held session and the scene view's session must be non-null; otherwise this
        // throws rather than returning false.
        if (null == arSession || arSceneView.getSession() == null) {
            throw new NullPointerException("AR Session was null.");
        } else {
            // Without automatic depth support the method returns false and leaves
            // depthOcclusionMode unchanged.
            if (!arSession.isDepthModeSupported(Config.DepthMode.AUTOMATIC)) {
                Log.w(logTag,"This device not support depthAPI");
                return false;
            }

            switch (depthOcclusionMode) {
                case DEPTH_OCCLUSION_ENABLED:
                    arSceneView.getCameraStream()
                            .setDepthOcclusionMode(
                                    CameraStream.DepthOcclusionMode.DEPTH_OCCLUSION_ENABLED);
                    break;
                case DEPTH_OCCLUSION_DISABLED:
                    arSceneView.getCameraStream()
                            .setDepthOcclusionMode(
                                    CameraStream.DepthOcclusionMode.DEPTH_OCCLUSION_DISABLED);
                    break;
            }
            // The field is updated only after the mode has been applied to the camera stream.
            this.depthOcclusionMode = depthOcclusionMode;
        }
        return true;
    }

    public DepthOcclusionMode getDepthOcclusionMode() {
        return depthOcclusionMode;
    }
}
