/*
 * A full-size AR camera view that places ARObjects and navigation route points at map coordinates
 * through a LocationScene. Public setters store state such as the object list, route points and
 * flags, then set needsRedraw. On its next frame, the scene update listener rebuilds the
 * LocationScene's object lists from that state, and it updates placement on every tracked frame.
 * The host Activity must forward onResume, onPause and onDestory, and the context must be an
 * Activity because session creation and the LocationScene cast it.
 */
package com.torrerio.ar.arlayer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableException;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.torrerio.ar.SuperMapLicenseChecker;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point3D;

import java.util.ArrayList;
import java.util.List;

public class ARLayerView extends RelativeLayout {


    /**
     * Kept for the Activity casts in initLocationScene and onResume.
     */
    private Context context = null;

    private ArSceneView arSceneView;
    private LocationScene locationScene;
    private boolean userRequestedInstall;
    private boolean positionLocked = false;

    public ARLayerView(Context context) {
        super(context);
        // Order matters: createSceneView must come before onResume and initLocationScene, which
        // both use arSceneView, and initLocationScene before the two listener setups, which
        // dereference locationScene; onResume runs here while locationScene is still null, so only
        // session creation and the view resume happen.
        this.context = context;
        SuperMapLicenseChecker.checkSuperMapLicense(context);
        createSceneView();
        onResume();
        initLocationScene();
        registerSceneUpdateListener();   //内部控制渲染次数
        initARObjectListener();
    }

    public ARLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        SuperMapLicenseChecker.checkSuperMapLicense(context);
        createSceneView();
        onResume();
        initLocationScene();
        registerSceneUpdateListener();   //内部控制渲染次数
        initARObjectListener();
    }

    public ARLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        SuperMapLicenseChecker.checkSuperMapLicense(context);
        createSceneView();
        onResume();
        initLocationScene();
        registerSceneUpdateListener();   //内部控制渲染次数
        initARObjectListener();
    }

    public ARLayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        SuperMapLicenseChecker.checkSuperMapLicense(context);
        createSceneView();
        onResume();
        initLocationScene();
        registerSceneUpdateListener();   //内部控制渲染次数
        initARObjectListener();
    }

    private void initLocationScene() {
        // Guarded so a second call keeps the existing scene; field initializers, including
        // currentPosition further down, run before the constructor body, so the default point is
        // already set when the scene is created here.
        if (locationScene == null) {
            locationScene = new LocationScene((Activity) context, arSceneView);
            locationScene.setCurrentLocation(currentPosition);
        }
    }


    //渲染的距离限制
    private double renderRange = Integer.MAX_VALUE;

    public double getRenderRange() {
        return renderRange;
    }

    /**
     * renderFactor is kept even without a scene so getRenderRange can report it, but it only
     * reaches rendering through the LocationScene as its max object distance, together with
     * scaleFactor.
     */
    public void setRenderRangeConfig(double scaleFactor, double renderFactor) {
        renderRange = renderFactor;
        if (locationScene != null) {
            locationScene.setMaxObjectDistance(renderFactor);
            locationScene.setScaleFactor(scaleFactor);
        }
    }


    //实景导航控制参数
    private boolean needsRedraw = false;
    private ArrayList<Point3D> naviRoutePoints = new ArrayList<Point3D>();
    private ModelRenderable naviRouteRenderable = null;
    private ModelRenderable routeEndRenderable = null;
    private ModelRenderable fallbackRenderable = null;
    private ArrayList<Point2D> pathPoints2D = null;

    /**
     * A value counts as valid only strictly inside these bounds, so the endpoints themselves fail:
     * longitude 74.0 is rejected, 74.5 accepted.
     */
    private boolean isLongitudeValid(double longitude) {
        return longitude > 74.0 && longitude < 125.0;
    }

    private boolean isLatitudeValid(double latitude) {
        return latitude > 18.0 && latitude < 48.0;
    }

    /**
     * False for a null list and at the first point out of range; an empty list passes. x is
     * checked as longitude and y as latitude.
     */
    private boolean arePointsValid(ArrayList<Point3D> routePoints) {
        if (null == routePoints) {
            return false;
        }
        int len = routePoints.size();
        for (int i = 0; i < len; i++) {
            if (!isLongitudeValid(routePoints.get(i).getX()) || !isLatitudeValid(routePoints.get(i).getY())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Any null argument makes this a no-op. Haversine distances are switched on only when every
     * point passes arePointsValid; otherwise the scene keeps whatever setting it had. The list is
     * kept by reference, so the next rebuild reads whatever it holds at that time.
     */
    public void drawNaviRoutes(ArrayList<Point3D> routePoints, ModelRenderable routeRenderable, ModelRenderable endRenderable) {
        if (null == routePoints || null == routeRenderable || null == endRenderable) {
            return;
        }
        if (arePointsValid(routePoints)) {
            locationScene.setUseHaversine(true);
        }
        this.naviRoutePoints = routePoints;
        this.naviRouteRenderable = routeRenderable;
        this.routeEndRenderable = endRenderable;
        needsRedraw = true;
        // routesDrawn opens the update listener's gate; until a draw or add call sets it, every
        // frame is ignored.
        routesDrawn = true;
    }


    private boolean routesDrawn = false;

    //当前位置的控制
    private Point2D currentPosition = new Point2D(116.512210, 39.991883);

    /**
     * The field is updated even without a scene; the default value lies inside the ranges tested
     * by isLongitudeValid and isLatitudeValid.
     */
    public void setCurrentPosition(Point2D position) {
        currentPosition = position;
        if (locationScene != null) {
            locationScene.setCurrentLocation(position);
        }
    }

    public Point2D getCurrentPosition() {
        return currentPosition;
    }


    /**
     * The flag is inverted: setUserPosition(true) clears positionLocked and passes false to
     * setLocationReady, while setUserPosition(false) locks and passes true.
     */
    public void setUserPosition(boolean flagUserPosition) {
        this.setPositionLocked(!flagUserPosition);
    }


    public boolean isUserPosition() {
        return !isPositionLocked();
    }


    private boolean isPositionLocked() {
        return this.positionLocked;
    }

    /**
     * Dereferences locationScene directly, so the scene must already exist.
     */
    private void setPositionLocked(boolean flagPos) {
        this.positionLocked = flagPos;
        this.locationScene.setLocationReady(this.positionLocked);
    }


    //刷新间隔
    private int refreshIntervalMs = 1000;

    /**
     * With a scene, the scene's interval is returned; the 1000 ms field is the answer only when no
     * scene exists, and setRefreshInterval only reaches the scene.
     */
    public int getRefreshInterval() {
        if (locationScene != null) {
            return locationScene.getRefreshInterval();
        }
        return refreshIntervalMs;
    }

    public void setRefreshInterval(int intervalMs) {
        if (locationScene != null) {
            locationScene.setRefreshInterval(intervalMs);
        }
    }

    // 方位
    public int getBearingAdjustment() {
        // Reads from the scene with no null check, relying on the constructors having created it.
        return locationScene.getNorthOffset();
    }

    public void setBearingAdjustment(int degrees) {
        if (locationScene != null) {
            locationScene.setNorthOffset(degrees);
        }
    }

    public void setMagneticAdjustMent(float degrees){
        if (locationScene != null) {
            locationScene.setMagneticAdjustment(degrees);
        }
    }

    /**
     * The boolean is forwarded to the scene's setVerbose.
     */
    public void setNorthStart(boolean verbose){
        if (locationScene != null) {
            locationScene.setVerbose(verbose);
        }
    }

    //点击结果的监听
    public interface OnARObjectSelectListener {
        void OnARObjectSelect(ARObject obj);
    }

    private OnARObjectSelectListener objectSelectListener = null;

    public void setOnARObjectSelectListener(OnARObjectSelectListener listener) {
        objectSelectListener = listener;
    }

    //点击结果的监听---更新
    public void initARObjectListener() {
        // Maps the scene's selection ID back to ARObjects. Every object with that ID is reported,
        // so objects sharing an ID all notify, for example two made by the default constructor in
        // the same millisecond. Nothing is reported until setOnARObjectSelectListener has set a
        // listener.
        locationScene.setOnARObjectSelectListener(new LocationScene.OnARObjectSelectListener() {

            @Override
            public void OnARObjectSelect(long objectId) {
                for (int i = 0; i < arObjects.size(); i++) {
                    if (arObjects.get(i).getID() == objectId && objectSelectListener != null) {
                        objectSelectListener.OnARObjectSelect(arObjects.get(i));
                    }
                }
            }
        });
    }

    //控制渲染
    public void refresh() {
        // Only marks state; the rebuild happens in the update listener, and only once routesDrawn
        // is true.
        needsRedraw = true;
    }

    //ARObject的控制
    private List<ARObject> arObjects = new ArrayList<>();

    /**
     * Adding also sets routesDrawn, so the first object added starts the update listener's work.
     */
    public void addARObject(ARObject obj) {
        synchronized (this) {
            arObjects.add(obj);
            routesDrawn = true;
            this.refresh();
        }
    }

    public void removeARObject(ARObject obj) {
        synchronized (this) {
            // remove uses equals, so an object not in the list leaves it unchanged, but a refresh
            // is still requested.
            int index = arObjects.indexOf(obj);
            if (index != -1) {
                arObjects.remove(obj);
            }
            this.refresh();
        }
    }

    public void clearAllARObjects() {
        synchronized (this) {
            // Removing the list from itself empties it; routesDrawn stays true, so the next
            // rebuild clears the scene's objects and adds none back.
            arObjects.removeAll(arObjects);
            this.refresh();
        }
    }


    /**
     * Appends to the current list rather than replacing it, setting the flags directly instead of
     * calling refresh; null or empty input does nothing, not even a redraw.
     */
    public void drawAllARObjects(ArrayList<ARObject> objects) {
        if (null == objects || 0 == objects.size()) {
            return;
        }
        int len = objects.size();
        for (int i = 0; i < len; i++) {
            arObjects.add(objects.get(i));
        }

        routesDrawn = true;
        needsRedraw = true;
        return;
    }


    public void setAllARObjectsVisibility(boolean flag) {
        if (locationScene != null) {
            locationScene.setObjectsEnabled(flag);
        }
    }

    /**
     * Every object receives the same Vector3 instance, so changing that vector later changes the
     * scale of all of them.
     */
    public void setAllARObjectsScale(Vector3 scaleFactor) {

        int len = arObjects.size();
        for (int i = 0; i < len; i++) {
            arObjects.get(i).setScaleFacor(scaleFactor);
        }
        refresh();
    }

    /**
     * Returns the first object with the ID, or null when none matches or the list is empty.
     */
    public ARObject getARObjectByID(long id) {
        int len = arObjects.size();
        if (0 == len) {
            return null;
        }

        ARObject obj = null;
        for (int i = 0; i < len; i++) {
            if (arObjects.get(i).getID() == id) {
                obj = arObjects.get(i);
                break;
            }
        }
        return obj;
    }

    /**
     * A null argument matches objects whose name is null. A new list is returned every time, empty
     * when nothing matches.
     */
    public ArrayList<ARObject> getARObjectsByName(String name) {
        ArrayList<ARObject> objects = new ArrayList<ARObject>();
        int len = arObjects.size();
        for (int i = 0; i < len; i++) {
            String objName = arObjects.get(i).getName();
            if (name == null ? objName == null : name.equals(objName)) {
                objects.add(arObjects.get(i));
            }
        }
        return objects;

    }


    private boolean faceToCamera = true;

    /**
     * Read on each tracked frame; when false, orientRenderedObjects is skipped.
     */
    public void enableARObjectsFaceToCamera(boolean enable) {
        faceToCamera = enable;
    }


    /**
     * Sets the scene camera's far clip plane, so content beyond this distance from the camera is
     * not drawn.
     */
    public void setFarClipPlane(float distance) {
        if (arSceneView != null)
            arSceneView.getScene().getCamera().setFarClipPlane(distance);
    }


    //开启视图更新监听
    private void registerSceneUpdateListener() {

        // Runs on every scene update. It does nothing until drawNaviRoutes, drawAllARObjects or
        // addARObject has set routesDrawn.
        arSceneView.getScene().addOnUpdateListener(new Scene.OnUpdateListener() {

            @Override
            public void onUpdate(FrameTime frameTime) {

                // Keeps the listener idle until something has been drawn or added.
                if (!routesDrawn) {
                    return;
                }

                // Runs once per refresh request: the scene's objects are cleared and recreated
                // from arObjects and naviRoutePoints, then needsRedraw is reset.
                if (needsRedraw) {
                    //更新绘制数据
                    locationScene.clearObjects();

                    //ARObject渲染（含子ARObject）
                    for (int i = 0; i < arObjects.size(); i++) {
                        // Each ARObject becomes a node with its renderable, Euler-angle rotation
                        // and scale, wrapped in a LocationObject at the object's x, y, z with its
                        // ID, so selections can be mapped back.
                        Node node = new Node();
                        node.setRenderable(arObjects.get(i).getRenderable());
                        node.setLocalRotation(Quaternion.eulerAngles(arObjects.get(i).getRotation()));
                        node.setLocalScale(arObjects.get(i).getScaleFacor());
                        LocationObject parent = new LocationObject(arObjects.get(i).getPosition().getX(), arObjects.get(i).getPosition().getY(), arObjects.get(i).getPosition().getZ(), node, arObjects.get(i).getID());

                        locationScene.renderedObjects.add(parent);
                        if (arObjects.get(i).mFlagHasChild) {
                            Node nodeChild = new Node();
                            nodeChild.setRenderable(arObjects.get(i).getChild().getRenderable());
                            nodeChild.setLocalRotation(Quaternion.eulerAngles(arObjects.get(i).getChild().getRotation()));

                            LocationObject child = new LocationObject(arObjects.get(i).getChild().getPosition().getX(), arObjects.get(i).getChild().getPosition().getY(), arObjects.get(i).getChild().getPosition().getZ(), nodeChild, arObjects.get(i).getChild().getID());
                            // Index i has to point at the entry added just above, so
                            // renderedObjects must start this loop empty for the child to be
                            // attached to the right object.
                            locationScene.renderedObjects.get(i).setParent(child);

                        }
                    }
                    //离散点

                    for (int i = 0; i < naviRoutePoints.size(); i++) {
                        Node node = new Node();
                        // Every route point but the last uses the route model, and the last uses
                        // the end model: with three points, indices 0 and 1 get the route model
                        // and index 2 the end model, while a single point gets only the end model.
                        if (i < naviRoutePoints.size() - 1) {
                            node.setRenderable(naviRouteRenderable);
                        } else {
                            node.setRenderable(routeEndRenderable);
                        }
                        LocationObject model = new LocationObject(naviRoutePoints.get(i).getX(), naviRoutePoints.get(i).getY(), naviRoutePoints.get(i).getZ(), node);
                        // The per-node update callback does nothing.
                        model.setListener(new LocationNodeListener() {
                            @Override
                            public void onNodeUpdate(LocationAnchorNode locationAnchorNode) {
                            }
                        });

                        locationScene.anchoredObjects.add(model);

                    }
                    // forceRefresh and requestUpdate make the scene place everything again, and
                    // the direct update applies it within this frame when a camera frame is
                    // available.
                    locationScene.forceRefresh = true;
                    locationScene.requestUpdate();
                    if (arSceneView.getArFrame() != null) {
                        locationScene.update(arSceneView.getArFrame());
                    }

                    //清除绘制状态
                    needsRedraw = false;

                }

                //控制渲染的
                Frame frame = arSceneView.getArFrame();
                // Placement updates need a frame whose camera is tracking; otherwise this frame is
                // skipped, though a rebuild above may already have run.
                if (frame == null) {
                    return;
                }
                if (frame.getCamera().getTrackingState() != TrackingState.TRACKING) {
                    return;
                }

                // Each tracked frame updates positions and visibility, then turns rendered objects
                // toward the camera when faceToCamera is on.
                if (locationScene != null) {
                    locationScene.update(frame);
                    locationScene.updateObjectVisibility();
                    if (faceToCamera)
                        locationScene.orientRenderedObjects();
                }

            }
        });

    }

    //生命周期控制分发
    private Session arSession = null;

    /**
     * Called once by the constructors and again by the host. A null session means an ARCore
     * install is pending: userRequestedInstall is set and the method returns without resuming, so
     * the next onResume tries again. An UnavailableException shows a toast and still falls through
     * to resuming the view.
     */
    public void onResume() {
        if (locationScene != null)
            locationScene.onResume();
        if (arSceneView.getSession() == null) {
            try {
                arSession = ARLayerUtils.createArSession((Activity) context, userRequestedInstall);
                if (arSession == null) {
                    userRequestedInstall = true;
                    return;
                } else {
                    arSceneView.setupSession(arSession);
                }
            } catch (UnavailableException e) {
                ARLayerUtils.handleSessionException((Activity) context, e);
            }
        }

        try {
            arSceneView.resume();
            arSceneView.setCameraStreamRenderPriority(5);
        } catch (CameraNotAvailableException ex) {
            // The error is logged with the Activity's class name as tag, and the method stops.
            ARLayerUtils.displayError((Activity) context, "Unable to get camera", ex);
            return;
        }
    }

    private void createSceneView() {
        // Create an ArSceneView (OpenGL Surface with premade Scene)
        arSceneView = new ArSceneView(context);
        // The scene view fills this layout in both directions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(arSceneView, params);
    }

    /**
     * Pauses the scene's own work first, then the view, in the same order onResume uses.
     */
    public void onPause() {
        if (locationScene != null) {
            locationScene.onPause();
        }
        arSceneView.pause();
    }

    /**
     * Destroys the view, then closes the session only if onResume created one here, and drops the
     * reference.
     */
    public void onDestory() {
        arSceneView.destroy();
        if (arSession != null) {
            arSession.close();
        }
        arSession = null;
        System.gc();
    }


}
