/*
 * Hosts a full-size Sceneform SceneView inside a RelativeLayout and wraps the host's lifecycle,
 * camera clip planes, frame callbacks and element registration around it. Each typed AR element is
 * recorded in the SceneDataManager singleton and its anchor node is hung on the scene.
 * Construction runs initView and then setUp, which builds one TransformableNode, parents it to the
 * scene at the origin and then closes gestures, so the node reference stays null until
 * openGesture. While gestures are active, peeked touches go either to the TransformationSystem
 * (two fingers) or to a drag detector that moves the node by editing sceneCenter in place.
 * Orientation sensor readings feed azimuth until setAzimuth pins it.
 */
package com.torrerio.ar.areffect;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.google.are.sceneform.HitTestResult;
import com.google.are.sceneform.NodeParent;
import com.google.are.sceneform.Scene;
import com.google.are.sceneform.SceneView;
import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.google.are.sceneform.utilities.Preconditions;
import com.google.are.sceneform.ux.FootprintSelectionVisualizer;
import com.google.are.sceneform.ux.TransformableNode;
import com.google.are.sceneform.ux.TransformationSystem;
import com.torrerio.ar.Point3D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 核心预览View。包含场景中所有元素对象的管理，以及对事件的监听。
 * 当需要手势等事件对场景中节点进行操作时，则可使用类成员 TransformableNode.
 * 当需要监听点击事件时，使用 EffectView.setOnSceneTouchListener
 */
public class EffectView extends RelativeLayout implements Scene.OnPeekTouchListener {
    protected Context m_Context;
    protected boolean isDebug = false;
    protected SceneView m_SceneView;
    /**
     * Stored and returned by reference; nothing in this view reads it.
     */
    protected Location deviceLocation = new Location(0, 0, 0);//初始位置
    /**
     * Overwritten by each orientation callback while isDefaultAzimuth is true.
     */
    protected float azimuth = 0f;//初始角度朝向
    protected boolean isDefaultAzimuth = true;  //是否采用默认手机自带的角度朝向
    private OrientationListener orientationListener;
    private static final String TAG = EffectView.class.getSimpleName();
    private TransformationSystem transformationSystem;
    private GestureDetector gestureDetector = null;//手势控制检测器
    /**
     * Extra one-finger detectors; the list is created by enableGesture and set to null by
     * disableGesture, so it exists only while gestures are active.
     */
    private ArrayList<GestureDetector> gestureDetectors;//手势检测器
    protected TransformableNode transformableNode = null;
    /**
     * Tracks whether transformableNode is held; gestureActive separately tracks whether this view
     * is registered as the scene's peek-touch listener.
     */
    private boolean gestureOpen = true;
    private boolean gestureActive = false;//手势是否开启
    private Point3D sceneCenter;
    /**
     * Keeps the node alive after closeGesture nulls transformableNode, so attachToScene can
     * restore the same node.
     */
    private TransformableNode savedTransformableNode;
    /**
     * Scene units per whole pixel of scroll in applyDrag: at 0.001 a 100 px scroll moves the node
     * by 0.1.
     */
    private float dragSensitivity = 0.001f;//拖拽模型平移的敏感度
    private String sceneDataPath;
    protected View foregroundView;

    /**
     * 每一帧循环更新调用的接口
     */
    public interface OnUpdateListener {
        void onUpdate();
    }

    /**
     * Null until the first addOnUpdateListener, so removing before any add throws a
     * NullPointerException, which the catch swallows, making the removal a no-op.
     */
    protected ArrayList<OnUpdateListener> onUpdateListeners;
    /**
     * Fair lock shared by the per-frame loop and by add/remove, so the list is never changed while
     * a frame is iterating it.
     */
    private final Lock listenerLock = new ReentrantLock(true);

    /**
     * 增加帧更新回调函数
     * @param onUpdateListener 回调函数
     */
    public void addOnUpdateListener(OnUpdateListener onUpdateListener) {
        // Double-checked creation: only the first caller builds the list and installs the single
        // Sceneform update listener; later calls just append.
        if (onUpdateListeners == null) {
            synchronized (this) {
                if (onUpdateListeners == null) {
                    onUpdateListeners = new ArrayList<>();
                    // One scene listener fans each frame out to every registered OnUpdateListener
                    // in insertion order.
                    Scene.OnUpdateListener listener = frameTime -> {
                        listenerLock.lock();
                        try {
                            for (OnUpdateListener updateListener : onUpdateListeners) {
                                updateListener.onUpdate();
                            }
                        } catch (Exception e) {
                            // An exception from one listener ends that frame's loop, so the
                            // listeners after it are skipped for that frame; finally still
                            // releases the lock.
                            return;
                        } finally {
                            listenerLock.unlock();
                        }
                    };
                    //将回调函数添加到接口中
                    m_SceneView.getScene().addOnUpdateListener(listener);
                }
            }
        }
        //判断列表中是否已有该回调
        if (!onUpdateListeners.contains(onUpdateListener)) {
            // Because of the contains check, adding the same listener twice registers it once.
            listenerLock.lock();
            try {
                onUpdateListeners.add(onUpdateListener);
            } catch (Exception e) {
                return;
            } finally {
                listenerLock.unlock();
            }
        }
    }

    /**
     * 去除帧更新回调函数
     * @param onUpdateListener 回调函数
     */
    public void removeOnUpdateListener(OnUpdateListener onUpdateListener) {
        listenerLock.lock();
        try {
            onUpdateListeners.remove(onUpdateListener);
        } catch (Exception e) {
            return;
        } finally {
            listenerLock.unlock();
        }
    }

    public SceneView getSceneView() {
        return m_SceneView;
    }

    /**
     * 场景点击事件接口
     */
    public interface OnSceneTouchListener {
        /**
         * The boolean returned here becomes the scene touch listener's return value.
         */
        boolean onSceneTouch(TouchResult touchResult, MotionEvent event);
    }

    /**
     * 场景点击平面回调接口
     */
    public interface OnTapPlaneListener {
        void onTapPlane(TouchResult touchResult, Plane plane, MotionEvent event);
    }

    /**
     * Every constructor runs initView before setUp, because setUp reaches the scene through
     * m_SceneView.
     */
    public EffectView(Context context) {
        super(context);
        m_Context = context;
        initView();
        setUp();
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Context = context;
        initView();
        setUp();
    }

    public EffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_Context = context;
        initView();
        setUp();
    }

    public EffectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        m_Context = context;
        initView();
        setUp();
    }

    /**
     * Protected and called from the constructors, so an override runs before the subclass's own
     * field initializers.
     */
    protected void initView() {
        //创建场景核心对象，场景中的节点通过该类控制
        m_SceneView = new SceneView(m_Context);
        RelativeLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(m_SceneView, params);
    }

    /**
     * Trace: openGesture registers the peek listener and drag detector, and setSceneCenter places
     * the node at (0,0,0). closeGesture then unregisters both and nulls transformableNode, leaving
     * the node parented to the scene.
     */
    private void setUp() {
        transformationSystem = makeTransformationSystem();
        transformableNode = new TransformableNode(getTransformationSystem());
        savedTransformableNode = transformableNode;
        attachToScene();
        openGesture();
        setSceneCenter(new Point3D(0.0f, 0.0f, 0.0f));
        closeGesture();
        // Added after the SceneView at the end of the child list, so it is laid out over the full
        // view above the scene.
        foregroundView = getForegroundView();
    }

    /**
     * 场景点击接口
     */
    public void setOnSceneTouchListener(OnSceneTouchListener listener) {
        m_SceneView.getScene().setOnTouchListener(new Scene.OnTouchListener() {
            @Override
            public boolean onSceneTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
                // A null listener still consumes the touch by returning true.
                if (listener == null)
                    return true;
                return listener.onSceneTouch(new TouchResult(hitTestResult), motionEvent);
            }
        });
    }

    public void onResume() {
        if (m_SceneView == null)
            return;
        // The sensor listener is registered before resume so azimuth updates start with the scene;
        // a failing resume is only logged.
        registerOrientationListener();
        try {
            m_SceneView.resume();
        } catch (Exception ex) {
            Log.e("BaseView", "onResume: ", ex);
        }
    }

    protected NodeParent getParentNode() {
        try {
            // Yields null instead of throwing when m_SceneView is null; attachToScene depends on
            // that null.
            return m_SceneView.getScene();
        } catch (NullPointerException ex) {
            return null;
        }
    }

    /**
     * 与Activity生命周期同步
     */
    public void onPause() {
        // Mirrors onResume: pauses the scene and stops the orientation sensor.
        if (m_SceneView != null)
            m_SceneView.pause();
        if (orientationListener != null)
            orientationListener.unregisterListener();
    }

    /**
     * 采用默认角度朝向时，azimuth 跟随手机自带的角度朝向，直到调用 setAzimuth
     */
    protected void registerOrientationListener() {
        if (orientationListener == null) {
            // Created once; each later resume only re-registers it.
            orientationListener = new OrientationListener(m_Context);
            orientationListener.setOnOrientationListener(x -> {
                // Checked on every reading, so setAzimuth stops the updates without unregistering
                // the sensor.
                if (isDefaultAzimuth)
                    azimuth = x;
            });
        }
        orientationListener.registerListener();
    }

    public void onDestroy() {
        if (m_SceneView != null)
            m_SceneView.destroy();
    }

    /**
     * 摄像机可视距离，非正数按30处理，最大为100
     */
    public void setVisibleDistance(float fVisibleDistance) {
        // Examples: -5 becomes 30, 150 becomes 100, 50 stays 50. setFarClipPlane applies no such
        // clamp.
        if (fVisibleDistance <= 0)
            fVisibleDistance = 30;
        if (fVisibleDistance > 100f)
            fVisibleDistance = 100f;
        m_SceneView.getScene().getCamera().setFarClipPlane(fVisibleDistance);
    }

    /**
     * 设置相机远裁剪平面
     */
    public void setFarClipPlane(float fFarClipPlane) {
        m_SceneView.getScene().getCamera().setFarClipPlane(fFarClipPlane);
    }

    public float getFarClipPlane() {
        return m_SceneView.getScene().getCamera().getFarClipPlane();
    }

    /**
     * 设置相机近裁剪平面
     */
    public void setNearClipPlane(float fNearClipPlane) {
        m_SceneView.getScene().getCamera().setNearClipPlane(fNearClipPlane);
    }

    public float getNearClipPlane() {
        return m_SceneView.getScene().getCamera().getNearClipPlane();
    }

    public Location getDeviceLocation() {
        return deviceLocation;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public void setDeviceLocation(Location deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    /**
     * 设置初始角度朝向，设置后不再采用默认角度朝向
     */
    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
        setDefaultAzimuth(false);
    }

    public float getElementDistance(AREffectElement element) {
        // Euclidean distance between the camera's world position and the element's position; a
        // camera at (0,0,0) and an element at (3,4,0) give 5.
        Vector3 vector3 = Vector3.subtract(m_SceneView.getScene().getCamera().getWorldPosition(), PointConvertTool.convertToVector3(element.getPosition()));
        return (float)Math.sqrt(vector3.x * vector3.x + vector3.y * vector3.y + vector3.z * vector3.z);
    }

    public Point3D getCameraPosition() {
        return PointConvertTool.convertToPoint3D(m_SceneView.getScene().getCamera().getWorldPosition());
    }

    public void addElement(AREffectElement element) {
        // Each add registers the element with SceneDataManager, marks its location as set and
        // attaches its anchor node to the scene. removeElement undoes the same three steps,
        // whatever node the anchor hangs on.
        SceneDataManager.getInstance().addEffectElement(element);
        element.setLocationSet(true);
        attachAnchor(element);
    }

    public void addElement(ARParticleElement element) {
        SceneDataManager.getInstance().addParticleElement(element);
        element.setLocationSet(true);
        attachAnchor(element);
    }

    public void addElement(ARGltfElement element) {
        SceneDataManager.getInstance().addGltfElement(element);
        element.setLocationSet(true);
        attachAnchor(element);
    }

    public void addElement(ARViewElement element) {
        SceneDataManager.getInstance().addViewElement(element);
        element.setLocationSet(true);
        attachAnchor(element);
    }

    public void addElement(ARVideoElement element) {
        SceneDataManager.getInstance().addVideoElement(element);
        element.setLocationSet(true);
        attachAnchor(element);
    }

    public void addElement(ARWebViewElement element) {
        SceneDataManager.getInstance().addWebViewElement(element);
        element.setLocationSet(true);
        attachAnchor(element);
    }

    // An anchor already hung on the gesture node or on a parent element stays there.
    private void attachAnchor(AREffectElement element) {
        if (element.getAnchorNode().getParent() == null) {
            m_SceneView.getScene().addChild(element.getAnchorNode());
        }
    }

    public List<AREffectElement> getEffectElement(String tag) {
        return SceneDataManager.getInstance().findEffectElements(tag);
    }

    public List<ARParticleElement> getParticleElement(String tag) {
        return SceneDataManager.getInstance().findParticleElements(tag);
    }

    public List<ARGltfElement> getGltfElement(String tag) {
        return SceneDataManager.getInstance().findGltfElements(tag);
    }

    public List<ARViewElement> getViewElement(String tag) {
        return SceneDataManager.getInstance().findViewElements(tag);
    }

    public List<ARVideoElement> getVideoElement(String tag) {
        return SceneDataManager.getInstance().findVideoElements(tag);
    }

    public List<ARWebViewElement> getWebViewElement(String tag) {
        return SceneDataManager.getInstance().findWebViewElements(tag);
    }

    public List<AREffectElement> getAllEffectElement() {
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

    /**
     * Edits the list returned by getEffectElements directly, where add goes through
     * addEffectElement; the other removeElement overloads follow the same pattern.
     */
    public void removeElement(AREffectElement element) {
        SceneDataManager.getInstance().getEffectElements().remove(element);
        element.setLocationSet(false);
        element.getAnchorNode().setParent(null);
    }

    public void removeElement(ARParticleElement element) {
        SceneDataManager.getInstance().getParticleElements().remove(element);
        element.setLocationSet(false);
        element.getAnchorNode().setParent(null);
    }

    public void removeElement(ARGltfElement element) {
        SceneDataManager.getInstance().getGltfElements().remove(element);
        element.setLocationSet(false);
        element.getAnchorNode().setParent(null);
    }

    public void removeElement(ARViewElement element) {
        SceneDataManager.getInstance().getViewElements().remove(element);
        element.setLocationSet(false);
        element.getAnchorNode().setParent(null);
    }

    public void removeElement(ARVideoElement element) {
        SceneDataManager.getInstance().getVideoElements().remove(element);
        element.setLocationSet(false);
        element.getAnchorNode().setParent(null);
    }

    public void removeElement(ARWebViewElement element) {
        SceneDataManager.getInstance().getWebViewElements().remove(element);
        element.setLocationSet(false);
        element.getAnchorNode().setParent(null);
    }

    private void setDefaultAzimuth(boolean defaultAzimuth) {
        isDefaultAzimuth = defaultAzimuth;
    }

    public Quaternion getLookRotation(AREffectElement effectElement) {
        return getLookRotation(effectElement.getAnchorNode().getWorldPosition());
    }

    public Quaternion getLookRotation(Vector3 vector3) {
        // Uses the direction from the target to the camera with world up. For a target at (0,0,-2)
        // and a camera at the origin, the direction is (0,0,2), so a node given this rotation
        // faces the camera.
        return Quaternion.lookRotation(Vector3.subtract(m_SceneView.getScene().getCamera().getWorldPosition(), vector3), Vector3.up());
    }

    public Quaternion getLookRotation(Point3D point3D) {
        return getLookRotation(PointConvertTool.convertToVector3(point3D));
    }

    /**
     * 获取手势操作节点
     */
    TransformableNode getTransformableNode() {
        // Null after construction and after closeGesture, until openGesture runs again.
        return transformableNode;
    }

    /**
     * 手势操作节点挂载到场景
     */
    void attachToScene() {
        if (getParentNode() != null) {
            // Restores the reference that closeGesture cleared, so reopening reuses the same node
            // instead of building a new one.
            transformableNode = savedTransformableNode;
            transformableNode.setParent(getParentNode());

            // sceneCenter is still null during setUp, so that first attach leaves the node's
            // position unchanged.
            if (sceneCenter != null) {
                transformableNode.setWorldPosition(PointConvertTool.convertToVector3(sceneCenter));
            }
        }
    }

    /**
     * 设置场景中心，主要为手势操作节点设置中心位置
     */
    @Deprecated
    public void setSceneCenter(Point3D newPoint) {
        // While gestures are closed this returns early, and sceneCenter is not updated either.
        if (transformableNode == null)
            return;

        // Stored by reference; drags mutate this same Point3D in applyDrag, so the caller's object
        // moves with the node.
        sceneCenter = newPoint;
        transformableNode.setWorldPosition(PointConvertTool.convertToVector3(sceneCenter));
    }

    /**
     * 开启手势操作
     */
    @Deprecated
    public void openGesture() {
        enableGesture();

        // The node is reattached only on a closed-to-open transition; calling this while already
        // open only ensures the listener is registered.
        if (!gestureOpen) {
            attachToScene();
            gestureOpen = true;
        }
    }

    /**
     * 关闭手势操作
     */
    @Deprecated
    public void closeGesture() {
        disableGesture();

        // Only the reference is dropped; the node stays in the scene where it was.
        if (gestureOpen) {
            transformableNode = null;
            gestureOpen = false;
        }
    }

    /**
     * 初始化旋转、缩放、拖拽手势
     */
    void enableGesture() {
        // Guarded so the peek listener is never registered twice.
        if (!gestureActive) {
            m_SceneView.getScene().addOnPeekTouchListener(this);

            if (gestureDetector == null) {
                //初始化手势
                gestureDetector = new GestureDetector(getContext(),
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                                // Mutates sceneCenter in place through applyDrag, then moves the
                                // node to it. It is reached only when gestureOpen is true, because
                                // onPeekTouch checks that flag first.
                                transformableNode.setWorldPosition(PointConvertTool.convertToVector3(applyDrag(e1, e2, distanceX, distanceY, sceneCenter)));
                                return super.onScroll(e1, e2, distanceX, distanceY);
                            }
                        });
            }
            if (gestureDetectors == null) {
                gestureDetectors = new ArrayList<>();
            }
            gestureActive = true;
        }
    }

    void disableGesture() {
        if (gestureActive) {
            // Detectors added through addGestureDetector are dropped too; after re-enabling, the
            // list starts empty.
            m_SceneView.getScene().removeOnPeekTouchListener(this);
            gestureDetector = null;
            gestureDetectors = null;
            gestureActive = false;
        }
    }

    private final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // Forwards ViewTreeObserver focus changes to this view's own onWindowFocusChanged.
            EffectView.this.onWindowFocusChanged(hasFocus);
        }
    };

    TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    /**
     * 保存场景数据
     */
    public boolean save() {
        // setSceneDataPath must be called first; otherwise this throws instead of returning false.
        if (sceneDataPath == null) {
            throw new NullPointerException("sceneDataPath is null.");
        }
        return SceneDataManager.getInstance().saveData(this, Preconditions.checkNotNull(sceneDataPath));
    }

    /**
     * 加载场景
     */
    public boolean loadData() {
        if (sceneDataPath == null) {
            throw new NullPointerException("sceneDataPath is null.");
        }
        return SceneDataManager.getInstance().loadData(this, sceneDataPath);
    }

    @Override
    public void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        //双指缩放
        if (motionEvent.getPointerCount() == 2) {
            try {
                transformationSystem.onTouch(hitTestResult, motionEvent);
            } catch (IllegalArgumentException exception) {
                // A pointer-index IllegalArgumentException from the transformation system is
                // logged, and the event is dropped.
                Log.e(TAG, "onPeekTouch: PointerIndex out of range");
            }
        }
        else if (gestureOpen && gestureDetector != null && motionEvent.getPointerCount() == 1) {
            gestureDetector.onTouchEvent(motionEvent);
        }
        else if (gestureDetectors.size() > 0 && motionEvent.getPointerCount() == 1) {
            for (GestureDetector gestureDetector : gestureDetectors) {
                gestureDetector.onTouchEvent(motionEvent);
            }
        }
    }

    /**
     * Called from setUp during construction; a subclass may override it to use another selection
     * visualizer.
     */
    protected TransformationSystem makeTransformationSystem() {
        FootprintSelectionVisualizer selectionVisualizer = new FootprintSelectionVisualizer();
        return new TransformationSystem(getResources().getDisplayMetrics(), selectionVisualizer);
    }

    /**
     * Holds the |dy|/|dx| ratio from the most recent applyDrag call.
     */
    float scrollSlope;

    /**
     * 手势拖动平移
     */
    Point3D applyDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, Point3D position) {
        // GestureDetector passes old minus new coordinates, so a finger moving right gives a
        // negative distanceX, and a finger moving up gives a positive distanceY.
        float xDirDegree = Math.abs(distanceX);
        float yDirDegree = Math.abs(distanceY);

        // With dx of 0 this is Infinity and counts as vertical; with both at 0 it is NaN, every
        // comparison below fails, and the position is unchanged.
        scrollSlope = yDirDegree / xDirDegree;

        double distanceAll = Math.sqrt(distanceX * distanceX + distanceY * distanceY);
        // Vertical when the slope is at least 4.5, horizontal when it is at most 2/9, and depth
        // when it is strictly between 2/3 and 1.5; slopes in the gaps move nothing. For example,
        // dx=3 and dy=30 give a slope of 10, so y rises by 30*0.001=0.03.
        if (scrollSlope >= 4.5f) {
            // 上下滑动，控制y轴
            position.y = (float) (position.y + Math.floor(distanceY) * dragSensitivity);
        } else if (scrollSlope <= 2f / 9f) {
            // 左右滑动，控制x轴
            position.x = (float) (position.x - Math.floor(distanceX) * dragSensitivity);
        } else if (scrollSlope > 2f / 3f && scrollSlope < 1.5f) {
            // 对角滑动，控制z轴
            if (distanceY > 0.0f) {
                // Diagonal example: dx=-10 and dy=10 give a slope of 1 and a length of 14.14,
                // floored to 14, so z rises by 0.014 at the default sensitivity.
                position.z = (float) (position.z + Math.floor(distanceAll) * dragSensitivity);
            } else if (distanceY < 0.0f) {
                position.z = (float) (position.z - Math.floor(distanceAll) * dragSensitivity);
            }
        }
        return position;
    }

    public float getDragSensitivity() {
        return dragSensitivity;
    }

    public void setDragSensitivity(float dragSensitivity) {
        // Only values strictly between 0 and 1 are accepted; 0, 1 and anything outside are
        // silently ignored.
        if (dragSensitivity > 0.0f && dragSensitivity < 1.0f) {
            this.dragSensitivity = dragSensitivity;
        }
    }

    void addGestureDetector(GestureDetector gestureDetector) {
        // Null is skipped. The list exists only while gestures are active, and these detectors run
        // only for one-finger events when gestures are not open.
        if (gestureDetector != null) {
            gestureDetectors.add(gestureDetector);
        }
    }

    public String getSceneDataPath() {
        return sceneDataPath;
    }

    public void setSceneDataPath(String sceneDataPath) {
        this.sceneDataPath = sceneDataPath;
    }

    public View getForegroundView() {
        if (foregroundView == null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            foregroundView = new View(getContext());
            // If adding fails, the field stays null so the next call retries; addViewInLayout adds
            // the child without requesting a new layout pass.
            if (!super.addViewInLayout(foregroundView, -1, layoutParams))
                foregroundView = null;
        }
        return foregroundView;
    }

    /**
     * Null until setBasePlaneHeight is called; getBasePlanePoints throws until then.
     */
    private List<Point3D> basePlanePoints;

    /**
     * 设置模型基准平面的高度
     * @param basePlaneHeight 高度数值
     */
    public void setBasePlaneHeight(float basePlaneHeight) {
        //基准平面上的三个点
        basePlanePoints = Arrays.asList(
                new Point3D(0, 0, basePlaneHeight),
                new Point3D(0, 1, basePlaneHeight),
                new Point3D(1, 0, basePlaneHeight));
    }

    /**
     * 获取模型基准平面的相关信息
     * @return 返回基准平面上的三个点
     */
    public List<Point3D> getBasePlanePoints() {
        // For example, a height of 2 yields (0,0,2), (0,1,2) and (1,0,2), which span the plane z =
        // 2.
        if (basePlanePoints == null || basePlanePoints.size() == 0)
            throw new NullPointerException("Parameter[BasePlaneHeight] was null. Check EffectView.setBasePlaneHeight()");
        return basePlanePoints;
    }
}
