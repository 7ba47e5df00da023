/*
 * Hosts a full-size ArSceneView inside a RelativeLayout and connects it to ARCore: it creates and
 * resumes the session, forwards pause and destroy, and reports taps on detected planes. Touches
 * first reach a peek listener, which hands them to a gesture detector only when no scene node was
 * hit; a single tap then runs an ARCore hit test and passes the first hit that lies inside a
 * plane's polygon to the registered plane listener. Elements are registered in the
 * SceneDataManager singleton, and their anchor nodes are hung on the scene root. The host calls
 * onResume, onPause and onDestroy, and the context must be an Activity because onResume casts it.
 */
package com.torrerio.ar.areffect;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableException;
import com.google.are.sceneform.ArSceneView;
import com.google.are.sceneform.FrameTime;
import com.google.are.sceneform.HitTestResult;
import com.google.are.sceneform.NodeParent;
import com.google.are.sceneform.Scene;
import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.arlayer.ARLayerUtils;

import java.util.List;

/**
 * AR view that fills its layout with an ArSceneView. Element registration and lookup go through
 * SceneDataManager.getInstance() rather than through fields of this view. Subclasses provide save
 * and loadData.
 */
public abstract class AREffectBaseView extends RelativeLayout {
    /**
     * Assigned in initArScene, which every constructor runs first, so the later lifecycle null
     * checks pass once construction has finished.
     */
    private ArSceneView arSceneView;
    /**
     * Cast to Activity in onResume, so session setup needs an Activity context; any other context
     * makes that cast throw.
     */
    private Context context;
    /**
     * Set to false by setAzimuth through setUpdateEnabled.
     */
    private boolean updateEnabled = true;
    /**
     * Stored exactly as passed to setAzimuth, with no range check or normalisation.
     */
    private float azimuth = 0.0f;
    /**
     * Built in initArScene before setupTouchListener registers the peek listener that calls it.
     */
    private GestureDetector gestureDetector;
    /**
     * Null until setOnTapArPlaneListener is called; while it is null, handleSingleTap does
     * nothing.
     */
    private OnTapArPlaneListener tapArPlaneListener;

    /**
     * 设备位置
     */
    private Location deviceLocation = null;

     public ArSceneView getArSceneView(){
         return arSceneView;
     }

    /**
     * 构造函数
     *
     * @param context
     */
    public AREffectBaseView(Context context) {
        // initArScene must run before registerUpdateListener, because the latter reads
        // arSceneView's scene.
        super(context);
        this.context = context;
        initArScene();
        registerUpdateListener();
    }

    /**
     * Only this constructor calls onResume during construction, so a view inflated from XML with
     * this signature builds and resumes its session right away.
     */
    public AREffectBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initArScene();
        onResume();
        registerUpdateListener();
    }

    public AREffectBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initArScene();
        registerUpdateListener();
    }

    public AREffectBaseView(Context context, AttributeSet attrs, int defStyle,
                            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        initArScene();
        registerUpdateListener();
    }

    private void setupTouchListener() {
        // Peek listeners see each touch before any node handles it.
        arSceneView.getScene().addOnPeekTouchListener(new Scene.OnPeekTouchListener() {
            @Override
            public void onPeekTouch(HitTestResult hitResult, MotionEvent motionEvent) {
                // A tap that hits a node never reaches the gesture detector, so tapping a placed
                // element does not also count as a plane tap.
                if (hitResult.getNode() == null) {
                    // 在这里处理您的触摸应用逻辑，这是回退逻辑，当碰撞测试击中时不执行。
                    gestureDetector.onTouchEvent(motionEvent);
                }
            }
        });
    }

    /**
     * 初始化ARScene
     */
    private void initArScene() {
        arSceneView = new ArSceneView(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions makes the AR view fill this layout.
        addView(arSceneView,params);
        // 创建一个手势捕获
        gestureDetector =
                new GestureDetector(
                        context,
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                handleSingleTap(e);
                                // Returning false reports the tap as not consumed, and
                                // handleSingleTap runs either way.
                                return false;
                            }
                        });
        // 当用户使用的是手势识别器时，它只会触发当触摸事件未被节点处理时的监听器。
        setupTouchListener();
    }

    /**
     * 处理ArPlance点击
     *
     * @param e
     */
    private void handleSingleTap(MotionEvent e){
        // getArFrame can return null, for example before a session is set up or before the first
        // frame arrives.
        Frame frame = arSceneView.getArFrame();
        // Reading the field once keeps the null check and the later call on the same listener.
        OnTapArPlaneListener tapListener = tapArPlaneListener;
        if (frame != null && null != tapListener && null != e) {
            // While the camera is not tracking, the tap is dropped without calling the listener.
            if (frame.getCamera().getTrackingState() != TrackingState.TRACKING) {
                return;
            }
            // ARCore orders hit results nearest first, so the loop reports the closest qualifying
            // plane.
            List<HitResult> hitList = frame.hitTest(e);
            for (HitResult hit : hitList) {
                Trackable trackable = hit.getTrackable();
                // isPoseInPolygon rejects hits that land on a plane's infinite extension outside
                // its detected boundary.
                if (trackable instanceof com.google.ar.core.Plane
                        && ((com.google.ar.core.Plane) trackable).isPoseInPolygon(hit.getHitPose())) {
                    // Wraps the ARCore plane in this package's Plane type before handing it to the
                    // listener.
                    Plane plane = new Plane(((com.google.ar.core.Plane) trackable));
                    tapListener.onTapPlane(hit, plane, e);
                    // Only the first qualifying hit is reported.
                    return;
                }
            }
        }
    }

    /**
     * 设置SceneTouch监听
     *
     * @param listener
     */
    public void setOnSceneTouchListener(OnSceneTouchListener listener) {
        // Each call replaces the scene's previous touch listener, and the value the listener
        // returns is passed back to the scene unchanged.
        arSceneView.getScene().setOnTouchListener(new Scene.OnTouchListener() {
            @Override
            public boolean onSceneTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
                return listener.onSceneTouch(hitTestResult, motionEvent);
            }
        });
    }

    /**
     * 设置ARPlane 点击事件
     *
     * @param listener
     */
    public void setOnTapArPlaneListener(OnTapArPlaneListener listener) {
        // A later call replaces the previous listener, and passing null turns plane taps off.
        tapArPlaneListener = listener;
    }

    /**
     * 注册更新监听
     */
    private void registerUpdateListener() {
        // updateListener is a field initializer, so it is already set when a constructor reaches
        // this call.
        arSceneView.getScene().addOnUpdateListener(updateListener);
    }

    /**
     * 帧更新监听，每帧更新时被触发
     */
    private Scene.OnUpdateListener updateListener = new Scene.OnUpdateListener() {
        @Override
        public void onUpdate(FrameTime frameTime) {
            Frame frame = arSceneView.getArFrame();
            if (frame == null) {
                return;
            }
            // Returns early while there is no frame or the camera is not tracking; no further
            // per-frame work follows.
            if (frame.getCamera().getTrackingState() != TrackingState.TRACKING) {
                return;
            }
        }
    };

    public void onResume(){
        if (arSceneView == null) {
            return;
        }
        // A session is created only when the view has none, so later resumes reuse the existing
        // session.
        if (arSceneView.getSession() == null) {
            try {
                // Create the session
                Session session = ARLayerUtils.createArSession((Activity) context,false);
                // When no session is created, the method returns before arSceneView.resume is
                // attempted.
                if (session == null) {
                    return;
                } else {
                    arSceneView.setupSession(session);
                }

            } catch (UnavailableException e) {
                // Handle session creation errors
                ARLayerUtils.handleSessionException((Activity) context, e);
            }
        }

        // Attempt to resume the ARCore session
        try {
            // A missing camera is reported through ARLayerUtils.displayError and not thrown to the
            // caller.
            arSceneView.resume();
        } catch (CameraNotAvailableException e) {
            ARLayerUtils.displayError((Activity) context, "Unable to get camera", e);
        }

    }

    /**
     * The scene root is the parent for subclass nodes.
     */
    protected NodeParent getParentNode(){
        // Subclasses attach their nodes to the scene itself, the same parent that attachAnchor
        // uses.
        return arSceneView.getScene();
    }

    public void onPause(){
        if (arSceneView != null)
            arSceneView.pause();
    }

    public void onDestroy(){
        if (arSceneView != null)
            arSceneView.destroy();
    }

    /**
     * 设置可见距离(0,100]
     *
     * @param distance 摄像头远切面
     */
    public void setVisibleDistance(float distance) {
        float visibleDistance = distance;
        // Values are clamped before use: 0 or -5 become 30, 150 becomes 100, and 50 stays 50.
        if (visibleDistance <= 0) {
            visibleDistance = 30;
        }
        if (visibleDistance > 100) {
            visibleDistance = 100;
        }
        // Nodes farther from the camera than this distance are clipped from rendering.
        arSceneView.getScene().getCamera().setFarClipPlane(visibleDistance);
    }

    /**
     * 获取设备当前位置 maybe null.
     *
     * @return 设备位置信息
     */
    public Location getDeviceLocation() {
        // Returns only what setDeviceLocation last stored and stays null until then.
        return deviceLocation;
    }

    /**
     * 获取设备当前方向
     *
     * @return 返回设备当前方向
     */
    public float getAzimuth() {
        return azimuth;
    }

    public void setDeviceLocation(Location deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
        // Storing an azimuth also sets updateEnabled to false.
        setUpdateEnabled(false);
    }

    public float getElementDistance(AREffectElement arEffectElement) {
        Vector3 cameraPosition = arSceneView.getScene().getCamera().getWorldPosition();
        Vector3 viewPosition = PointConvertTool.convertToVector3(arEffectElement.getPosition());
        Vector3 difference = Vector3.subtract(cameraPosition, viewPosition);
        // Euclidean distance in world units: a camera at (0,0,0) and an element at (3,4,0) give
        // sqrt(9+16+0) = 5.
        return (float)Math.sqrt(difference.x * difference.x + difference.y * difference.y + difference.z * difference.z);
    }

    public Point3D getCameraPosition() {
        Vector3 cameraPosition = arSceneView.getScene().getCamera().getWorldPosition();
        // The camera's world position is converted into the library's Point3D type.
        return PointConvertTool.convertToPoint3D(cameraPosition);
    }

    /**
     * Java picks the overload from the argument's static type, so a subtype held in an
     * AREffectElement variable is registered in the effect list. Each overload registers the
     * element first and then attaches its anchor.
     */
    public void addElement(AREffectElement effectElement) {
        SceneDataManager.getInstance().addEffectElement(effectElement);
        attachAnchor(effectElement);
    }

    public void addElement(ARParticleElement particleElement) {
        SceneDataManager.getInstance().addParticleElement(particleElement);
        attachAnchor(particleElement);
    }

    public void addElement(ARGltfElement gltfElement) {
        SceneDataManager.getInstance().addGltfElement(gltfElement);
        attachAnchor(gltfElement);
    }

    public void addElement(ARViewElement viewElement) {
        SceneDataManager.getInstance().addViewElement(viewElement);
        attachAnchor(viewElement);
    }

    public void addElement(ARVideoElement videoElement) {
        SceneDataManager.getInstance().addVideoElement(videoElement);
        attachAnchor(videoElement);
    }

    public void addElement(ARWebViewElement webViewElement) {
        SceneDataManager.getInstance().addWebViewElement(webViewElement);
        attachAnchor(webViewElement);
    }

    // An anchor already hung on a parent element stays there.
    private void attachAnchor(AREffectElement element) {
        // An anchor that has no parent yet is added to the scene root.
        if (element.getAnchorNode().getParent() == null) {
            arSceneView.getScene().addChild(element.getAnchorNode());
        }
    }

    /**
     * save data
     * @return is success
     */
    public abstract boolean save() ;

    /**
     * load data
     * @return is success
     */
    public abstract boolean loadData() ;

    /**
     * Returns what SceneDataManager finds for this id; an id can match several elements, so the
     * result is a list.
     */
    public List<AREffectElement> getEffectElement(String id) {
        // Passes the id straight to the manager's lookup, and the per-type getters below do the
        // same.
        return SceneDataManager.getInstance().findEffectElements(id);
    }

    public List<ARParticleElement> getParticleElement(String id) {
        return SceneDataManager.getInstance().findParticleElements(id);
    }

    public List<ARGltfElement> getGltfElement(String id) {
        return SceneDataManager.getInstance().findGltfElements(id);
    }

    public List<ARViewElement> getViewElement(String id) {
        return SceneDataManager.getInstance().findViewElements(id);
    }

    public List<ARVideoElement> getVideoElement(String id) {
        return SceneDataManager.getInstance().findVideoElements(id);
    }

    public List<ARWebViewElement> getWebViewElement(String id) {
        return SceneDataManager.getInstance().findWebViewElements(id);
    }

    public List<AREffectElement> getAllEffectElement() {
        // The getAll methods return the manager's list for each type as the manager supplies it.
        return SceneDataManager.getInstance().getEffectElements();
    }

    public List<ARParticleElement> getAllParticleElement() {
        return SceneDataManager.getInstance().getParticleElements();
    }

    public List<ARGltfElement> getAllGltfElement() {
        return SceneDataManager.getInstance().getGltfElements();
    }

    public List<ARViewElement> getAllViewElement() {
        return SceneDataManager.getInstance().getViewElements();
    }

    public List<ARVideoElement> getAllVideoElement() {
        return SceneDataManager.getInstance().getVideoElements();
    }

    public List<ARWebViewElement> getAllWebViewElement() {
        return SceneDataManager.getInstance().getWebViewElements();
    }

    public void removeElement(AREffectElement effectElement) {
        // Unregisters the element from the manager and then detaches its node from whatever node
        // it hangs on.
        SceneDataManager.getInstance().getEffectElements().remove(effectElement);
        // Setting the parent to null detaches the node whether it hangs on the scene root or on
        // another element's node.
        effectElement.getAnchorNode().setParent(null);
    }

    public void removeElement(ARParticleElement particleElement) {
        SceneDataManager.getInstance().getParticleElements().remove(particleElement);
        particleElement.getAnchorNode().setParent(null);
    }

    public void removeElement(ARGltfElement gltfElement) {
        SceneDataManager.getInstance().getGltfElements().remove(gltfElement);
        gltfElement.getAnchorNode().setParent(null);
    }

    public void removeElement(ARViewElement viewElement) {
        SceneDataManager.getInstance().getViewElements().remove(viewElement);
        viewElement.getAnchorNode().setParent(null);
    }

    public void removeElement(ARVideoElement videoElement) {
        SceneDataManager.getInstance().getVideoElements().remove(videoElement);
        videoElement.getAnchorNode().setParent(null);
    }

    public void removeElement(ARWebViewElement webViewElement) {
        SceneDataManager.getInstance().getWebViewElements().remove(webViewElement);
        webViewElement.getAnchorNode().setParent(null);
    }

    private void setUpdateEnabled(boolean updateEnabled) {
        // The only caller is setAzimuth, which passes false.
        this.updateEnabled = updateEnabled;
    }

    /**
     * SceneTouch 事件接口
     */
    public interface OnSceneTouchListener {
        /**
         * The returned boolean goes back to the scene as the result of its own touch listener.
         */
        boolean onSceneTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    /**
     * ARPlane 点击事件接口
     */
    public interface OnTapArPlaneListener {
        /**
         * Receives both the raw ARCore hit and the wrapped plane, along with the tap event that
         * produced them.
         */
        void onTapPlane(HitResult hitResult, Plane plane, MotionEvent motionEvent);
    }

}
