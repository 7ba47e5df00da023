/*
 * Shows a 2D map as a flat textured panel in the AR scene, keeps the panel's bitmap in step with
 * the map, and converts points between map pixels and the panel's world-space plane. loadModel
 * polls until the MapView has a size, then posts MSG_SETUP_MAP to updateHandler. That message
 * builds the bitmap and ImageView panel, installs the touch and map-refresh listeners once, and
 * calls updateArMap. MSG_UPDATE_MAP recomputes pixel bounds and panel corners, notifies the update
 * listener, and redraws the bitmap only when it is marked dirty. The bounds, centre and corner
 * fields are shared state, read and rebuilt inside synchronized(this) blocks.
 */
package com.torrerio.ar.areffect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.are.sceneform.ARPlatForm;
import com.google.are.sceneform.collision.Box;
import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.preset.PresetUtils;
import com.torrerio.ar.areffect.utils.ScreenPointTool;
import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Rectangle2D;
import com.torrerio.mapping.MapControl;
import com.torrerio.mapping.MapView;
import com.torrerio.mapping.RefreshListener;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ARMapElement extends AREffectElement {
    /**
     * Together with screenDensity, converts between map pixels and scene units: pixels are divided
     * by dpScale * screenDensity to get scene units, and multiplied by it to go back.
     */
    private float dpScale; // dp转换系数
    private float screenDensity; // 屏幕密度

    /**
     * Set by updateArMap and by a touch ACTION_UP; MSG_UPDATE_MAP redraws the bitmap only while it
     * is true, then clears it.
     */
    private boolean mapDirty = false; // 地图脏标记
    /**
     * Coalesces queued MSG_UPDATE_MAP messages: only the first one handled after the flag is set
     * does any work.
     */
    private boolean updateScheduled = false; // 更新定时器标记

    // AR-Map
    private Bitmap mapBitmap; //地图绘图区域
    private MapView mapView;//地图2D视图
    private MapControl mapControl;

    /**
     * Pixel position of the map view bounds' top-left corner, filled by refreshMapBounds; null
     * until then, which makes checkPoint return false.
     */
    private Point mapTopLeft; //地图在像素坐标系的坐标
    private Point mapBottomRight; //地图在像素坐标系的坐标

    private Point mapCenterPixel;
    /**
     * Panel corners in world space, rebuilt by computeArCorners. Each entry is null until the
     * first bounds refresh, and the same array instance is handed to listeners.
     */
    private Point3D[] arViewCorners = new Point3D[4];

    private Handler updateHandler; //更新线程
    private OnMapUpdateListener updateListener; //地图更新监听
    private MapRefreshListener refreshListener;
    /**
     * Node tree: this element -> mapParent -> mapViewElement (the map panel) and arObjParent
     * (objects placed on the map).
     */
    private AREffectElement mapParent;
    private ARViewElement mapViewElement;
    private AREffectElement arObjParent; //以MapParent为父节点

    private ActionType actionType = ActionType.GESTURE_AR; //交互类型

    private View foregroundView;
    private boolean realMode = false; // 实际大小模式
    /**
     * The scale actually passed to the node in real mode: realScaleFactor multiplied by the
     * map-derived factor.
     */
    private float[] appliedScaleFactor = new float[]{1, 1, 1};
    private float[] realScaleFactor = new float[]{1, 1, 1};
    /**
     * Replaced by the map's own DPI in loadModel; 96 only applies before that.
     */
    private double mapDpi = 96;

    private final int MSG_SETUP_MAP = 0x11;
    private final int MSG_UPDATE_MAP = 0x12;

    /**
     * Guards the one-time setup of the touch and refresh listeners, since MSG_SETUP_MAP does not
     * otherwise prevent repeats.
     */
    private boolean loaded = false;


    public void setOnUpdateListener(OnMapUpdateListener onUpdateListener) {
        updateListener = onUpdateListener;
    }

    public void setMapRefreshListener(MapRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public enum ActionType {
        GESTURE_AR,
        GESTURE_MAP
    }

    public interface OnMapUpdateListener {
        /**
         * pointvertice is the live arViewCorners array, and the two points are map pixel bounds;
         * all three are replaced on later refreshes.
         */
        void onArObjUpdate(Point3D[] pointvertice, Point leftTopPoint, Point bottomRight);

        /**
         * The event's coordinates have already been shifted into map pixel space.
         */
        void onArObjClear(MotionEvent downEvent);
    }

    public interface MapRefreshListener {
        void onMapRefresh();
    }

    public ARMapElement(Context context) {
        super(context);
        elementType = ElementType.ARMAP;
        screenDensity = ScreenPointTool.getScreenDensity(context);
        dpScale = ScreenPointTool.getDpScale(context);
        initElements();
    }

    private void initElements() {
        mapParent = new AREffectElement(getContext());
        mapParent.setParentNode(this);

        mapViewElement = new ARViewElement(getContext());
        mapViewElement.setParentNode(mapParent);
        // Turns the view panel flat on the XZ plane; the AR_ENGINE engine type also gets an extra
        // -90 degree turn about Z.
        mapViewElement.setRotationAngle(new Vector(1.0F, 0.0F, 0.0F), -90);
        switch (ARPlatForm.getEngineType()) {
            case AR_ENGINE:
                mapViewElement.setRotationAngle(new Vector(0.0F, 0.0F, 1.0F), -90);
                break;
            default:
                break;
        }
        arObjParent = new AREffectElement(getContext());
        arObjParent.setParentNode(mapParent);
        // Built without an explicit Looper, so messages run on the looper of the thread that
        // constructs this element; Timer threads post here instead of touching views directly.
        updateHandler = new Handler(new Handler.Callback() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SETUP_MAP:
                        // Uses the MapView's current size, which the loadModel poll has already
                        // checked is positive.
                        initMapView(mapView, mapView.getWidth(), mapView.getHeight());
                        if (!loaded) {
                            foregroundView = getArEffectView().getForegroundView();
                            foregroundView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return handleMapTouch(event);
                                }
                            });
                            mapControl.setRefreshListener(new RefreshListener() {
                                @Override
                                public void mapRefresh() {
                                    // The bitmap is copied to the panel only once its renderable
                                    // exists; in real mode the scale is then recomputed because
                                    // the map scale may have changed.
                                    if (mapViewElement.getViewRenderable() != null) {
                                        mapControl.outputMap(mapBitmap);
                                        ((ImageView) mapViewElement.getView()).setImageBitmap(mapBitmap);
                                    }
                                    if (realMode) {
                                        updateScaleFactor();
                                    }
                                    if (refreshListener != null) {
                                        refreshListener.onMapRefresh();
                                    }
                                }
                            });
                            loaded = true;
                        }
                        break;
                    case MSG_UPDATE_MAP:
                        if (!updateScheduled) {
                            break;
                        }
                        // Cleared before the work so that an exception in the update still lets
                        // the next scheduled update run.
                        updateScheduled = false;
                        try {
                            if (mapBitmap != null && mapViewElement.getView() != null) {
                                // Bounds are refreshed and listeners notified on every update; the
                                // costlier bitmap output below runs only when mapDirty is set.
                                refreshMapBounds();
                                if (updateListener != null) {
                                    updateListener.onArObjUpdate(arViewCorners, mapTopLeft, mapBottomRight);
                                }

                                if (mapDirty) {
                                    mapControl.outputMap(mapBitmap);
                                    ((ImageView) mapViewElement.getView()).setImageBitmap(mapBitmap);
                                    mapDirty = false;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("ARMapElement", "updateView: ", e);
                        }
                        break;
                    default:
                        // Only the two message codes above are handled; any other code fails fast.
                        throw new IllegalStateException("Unexpected value: " + msg.what);
                }
                // Returning false also lets the Handler's own handleMessage run after this
                // callback.
                return false;
            }
        });
    }

    private synchronized void updateScaleFactor() {
        // 0.0254 is metres per inch. Example: dpScale 1, mapDpi 96, map scale 1/1000 gives 0.0254
        // / 0.096 ≈ 0.2646, which a screen density of 2 doubles to ≈ 0.529 when the map does not
        // use system DPI.
        float scaleOnScreen = (float) (0.0254 * dpScale / (mapDpi * mapControl.getMap().getScale()));

        if (!mapControl.getMap().isUseSystemDPI()) {
            scaleOnScreen = scaleOnScreen * screenDensity;
        }
        // Each axis of the user's real-mode scale is multiplied by the same map-derived factor, so
        // proportions between axes are kept.
        appliedScaleFactor[0] = realScaleFactor[0] * scaleOnScreen;
        appliedScaleFactor[1] = realScaleFactor[1] * scaleOnScreen;
        appliedScaleFactor[2] = realScaleFactor[2] * scaleOnScreen;
        //ARMapElement 获取其子类的缩放系数时 需要与它缩放基准系数进行乘积 作为新的缩放百分比
        super.setScaleFactor(appliedScaleFactor);
    }

    /**
     * 以已有地图比例尺为基础，获取地图在AR场景中的实际尺寸
     */
    public float getArMapScale() {
        // Same factor as updateScaleFactor, which is then inverted and scaled by density. Example:
        // factor 0.2646 with density 2 returns 2 / 0.2646 ≈ 7.56.
        float scaleOnScreen = (float) (0.0254 * dpScale / (mapDpi * mapControl.getMap().getScale()));
        if (!mapControl.getMap().isUseSystemDPI()) {
            scaleOnScreen = scaleOnScreen * screenDensity;
        }
        return (1f / scaleOnScreen) * screenDensity;
    }

    /**
     * 处理地图屏幕的Touch事件 注意所有对于View的操作请使用UI线程
     */
    private boolean handleMapTouch(MotionEvent event) {
        // In GESTURE_AR mode the touch is not consumed, so the AR view handles it; in map mode it
        // is always consumed.
        if (actionType == ActionType.GESTURE_MAP) {
            try {
                // Takes the point one unit along the camera ray through the touch, then corrects
                // it onto the panel plane before the inside test.
                Point3D hitPoint = PointConvertTool.convertToPoint3D(ScreenPointTool.screenPointToRay(getArEffectView(),
                        (int) event.getX(), (int) event.getY()).getPoint(1f));
                List<Point3D> arViewVertice = getArViewVertice();
                //将三维点校正到地图平面
                hitPoint = PresetUtils.correctHitPoint(hitPoint, getArEffectView().getCameraPosition(), arViewVertice);
                //如果校正后的坐标点处于ArView的顶点范围内
                if (PresetUtils.isInPolygon(hitPoint, arViewVertice, 0.01f)) {
                    Point point = convertToMapPoint(hitPoint);
                    // A copy is shifted so that its coordinates become map pixels, leaving the
                    // original event unchanged for the view system.
                    MotionEvent event_copy = MotionEvent.obtain(event);
                    event_copy.offsetLocation(point.getX() - event.getX(), point.getY() - event.getY());
                    switch (event_copy.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (updateListener != null) {
                                updateListener.onArObjClear(event_copy);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Finishing a gesture marks the bitmap for redraw and schedules an
                            // update so that overlaid AR objects are re-placed.
                            mapDirty = true;
                            updateScheduled = true;
                            updateHandler.sendEmptyMessageAtTime(MSG_UPDATE_MAP, 100);
                            break;
                    }
                    mapControl.onMultiTouch(event_copy);
                }
                return true;
            } catch (Exception e) {
                Log.e("ARMapElement", "onTouch_MotionEvent_Clone: ", e);
                return true;
            } finally {
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean isRealMode() {
        return realMode;
    }

    /**
     * Turning real mode on does not rescale immediately; the next setScaleFactor call or map
     * refresh applies it. Turning it off only resets the cached applied factor to 1.
     */
    public void setRealMode(boolean realMode) {
        this.realMode = realMode;
        if (!this.realMode) {
            synchronized (this) {
                for (int i = 0; i < appliedScaleFactor.length; i++) {
                    appliedScaleFactor[i] = 1f;
                }
            }
        }
    }

    @Override
    public float[] getScaleFactor() {
        // In real mode this returns the user's factor, not the map-adjusted one actually applied
        // to the node.
        if (realMode) {
            return realScaleFactor;
        } else {
            return super.getScaleFactor();
        }
    }

    @Override
    public void setScaleFactor(float[] scale) {
        if (realMode) {
            // Stores the caller's array itself, so later changes to that array affect the next
            // updateScaleFactor.
            this.realScaleFactor = scale;
            updateScaleFactor();
        } else {
            super.setScaleFactor(scale);
        }
    }

    public float[] getRealScaleFactor() {
        // Reports the anchor node's world scale, which includes any parent scaling and the
        // real-mode factor.
        Point3D scale = PointConvertTool.convertToPoint3D(super.getAnchorNode().getWorldScale());
        return new float[]{scale.x, scale.y, scale.z};
    }

    /**
     * 检查一个地图上的像素观测点，是否超出地图视图的范围，如果超出返回TRUE，否则返回FALSE<br/>
     * 可以选择是否校正该观测点
     */
    public boolean checkPoint(Point point, boolean needCorrect) {
        boolean isError = false;
        // Before the first bounds refresh nothing can be checked, so every point counts as in
        // range.
        if (mapTopLeft == null || mapBottomRight == null) {
            return false;
        }
        // Each axis is clamped independently and the point is changed in place. Example: bounds
        // (0,0)-(800,600), point (-5,700) with needCorrect becomes (0,600) and the method returns
        // true.
        if (point.getX() < mapTopLeft.getX()) {
            if (needCorrect) {
                point.setX(mapTopLeft.getX());
            }
            isError = true;
        }
        if (point.getX() > mapBottomRight.getX()) {
            if (needCorrect) {
                point.setX(mapBottomRight.getX());
            }
            isError = true;
        }
        if (point.getY() < mapTopLeft.getY()) {
            if (needCorrect) {
                point.setY(mapTopLeft.getY());
            }
            isError = true;
        }
        if (point.getY() > mapBottomRight.getY()) {
            if (needCorrect) {
                point.setY(mapBottomRight.getY());
            }
            isError = true;
        }
        return isError;
    }

    /**
     * 将地图2D上的点转换为三维点,转换后点的Z-axis为零 <br/>
     *
     * @return Point3D
     */
    public Point3D convertToArPoint(Point point) {
        // Returns null until the panel's renderable exists. A missing centre, or a centre at pixel
        // (0,0), is treated as stale and forces a bounds refresh.
        if (mapViewElement.getViewRenderable() == null) return null;
        Point3D point3D = null;
        synchronized (this) {
            if (mapCenterPixel == null) {
                refreshMapBounds();
            } else if (mapCenterPixel.getX() == 0 && mapCenterPixel.getY() == 0) {
                refreshMapBounds();
            }

            // Gives a panel-local position: x is measured from the map centre and y upward from
            // the bottom edge. Example: centre x 400, bottom 600, dpScale*density 1000, point
            // (900,100) gives (0.501, 0.5, 0).
            float offsetX = (float) ((point.getX() - mapCenterPixel.getX() + 1) / (dpScale * ScreenPointTool.getScreenDensity(getContext())));
            float offsetY = (float) ((mapBottomRight.getY() - point.getY()) / (dpScale * ScreenPointTool.getScreenDensity(getContext())));

            point3D = new Point3D(offsetX, offsetY, 0);
        }
        return point3D;
    }

    /**
     * 将三维点转换到地图2D坐标
     */
    public Point convertToMapPoint(Point3D point3D) {
        if (mapViewElement.getViewRenderable() == null) return null;
        synchronized (this) {
            if (mapCenterPixel == null) {
                refreshMapBounds();
            } else if (mapCenterPixel.getX() == 0 && mapCenterPixel.getY() == 0) {
                refreshMapBounds();
            }
            Point3D leftTop = arViewCorners[0];
            Point3D leftBottom = arViewCorners[1];
            Point3D rightBottom = arViewCorners[2];
            Point3D rightTop = arViewCorners[3];
            // A closed ring, with the first corner repeated, as PresetUtils.isInPolygon is called
            // with here and in getArViewVertice.
            List<Point3D> ploygon = Arrays.asList(leftTop, leftBottom, rightBottom, rightTop, leftTop);
            //如果点在arViewCorners围成的平面内部
            if (PresetUtils.isInPolygon(point3D, ploygon, 0.01f)) {
                Vector3 point = PointConvertTool.convertToVector3(point3D);
                // Corner 0 to corner 3 runs down the panel's left edge, so h is the distance down
                // from the top edge and w the sideways distance. Example: length 0.5 at 30 degrees
                // gives w 0.25 and h ≈ 0.433.
                Vector3 vector1 = Vector3.subtract(PointConvertTool.convertToVector3(rightTop), PointConvertTool.convertToVector3(leftTop));
                Vector3 vector2 = Vector3.subtract(point, PointConvertTool.convertToVector3(leftTop));
                // The angle comes back in degrees, hence the toRadians conversion below.
                float rotateAngle = Vector3.angleBetweenVectors(vector1, vector2);
                float length = vector2.length();
                float w = (float) (length * Math.sin(Math.toRadians(rotateAngle)));
                float h = (float) (length * Math.cos(Math.toRadians(rotateAngle)));
                // Dividing by world scale removes node scaling before converting scene units back
                // to pixels; x uses scale.x and the vertical offset uses scale.z.
                Point3D scale = PointConvertTool.convertToPoint3D(mapViewElement.getAnchorNode().getWorldScale());
                return new Point((int) (mapTopLeft.getX() + (w / scale.x) * dpScale * screenDensity),
                        (int) (mapTopLeft.getY() + (h / scale.z) * dpScale * screenDensity));
            }
            // Points outside the panel give null, so callers must check the result.
            return null;
        }
    }

    /*------------------------------------------加载模型-----------------------------------------*/

    public void loadModel(final MapView mapView) {
        this.mapView = mapView;
        mapControl = mapView.getMapControl();
        // Read once here; updateScaleFactor and getArMapScale use this value afterwards.
        mapDpi = mapControl.getMap().getMapDPI();
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (ARMapElement.this.mapView.getWidth() > 0 && getArEffectView().getForegroundView() != null) {
                    updateHandler.sendEmptyMessage(MSG_SETUP_MAP);
                    timer.cancel();
                    Log.i("ARMapElement", "loaded");
                } else {
                    Log.i("ARMapElement", "loading");
                }
            }
        };
        // Polls every 100 ms after a 500 ms delay until the MapView has a width and the foreground
        // view exists, then stops the timer.
        timer.schedule(timerTask, 500, 100);
    }

    private void initMapView(MapView mapView, int width, int height) {
        this.mapView = mapView;
        // One bitmap, sized to the MapView, is reused for every map output.
        mapBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Moves the map parent down by half the view height in scene units. Example: height 1000
        // px, density 2 and dpScale 1000 give an offset of -0.25.
        mapParent.setRelativePosition(new Point3D(0, -(height / (screenDensity) * 0.5f / dpScale), 0));

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(layoutParams);
        mapViewElement.loadModel(imageView);

        // Runs the first update as soon as the panel is built, so the bitmap and bounds are filled
        // straight away.
        updateArMap();
    }

    public void updateArMap() {
        updateScheduled = true;
        mapDirty = true;
        // If the renderable already exists the update is posted at once; otherwise a timer waits 1
        // s, then polls every 200 ms until the bitmap exists.
        if (mapViewElement.getViewRenderable() != null) {
            updateHandler.sendEmptyMessage(MSG_UPDATE_MAP);
        } else {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mapBitmap != null) {
                        updateHandler.sendEmptyMessage(MSG_UPDATE_MAP);
                        timer.cancel();
                    } else {
                        Log.i("ARMapElement", "bitmap loading...");
                    }
                }
            }, 1000, 200);
        }
    }

    /**
     * 计算地图在ArView中的四个顶点
     */
    private Point3D[] refreshMapBounds() {
        if (mapView == null) {
            // loadModel must be called first; its message names that required call.
            throw new NullPointerException("loadModel(MapView mapView)\n");
        }
        synchronized (this) {
            // The view bounds and the centre are converted from map coordinates to pixels
            // together, so the three pixel fields stay consistent with one another.
            Rectangle2D mapBound = mapControl.getMap().getViewBounds();
            Point2D center = mapControl.getMap().getCenter();
            mapCenterPixel = mapControl.getMap().mapToPixel(center);

            Point2D topLeft = new Point2D(mapBound.getLeft(), mapBound.getTop());
            mapTopLeft = mapControl.getMap().mapToPixel(topLeft);

            Point2D bottomRight = new Point2D(mapBound.getRight(), mapBound.getBottom());
            mapBottomRight = mapControl.getMap().mapToPixel(bottomRight);

            //当前屏幕所展示的数据范围的顶点坐标 顺时针
            computeArCorners();
        }
        return arViewCorners;
    }

    //计算当前ArView在世界坐标系中的顶点坐标
    private void computeArCorners() {
        // The anchor node's collision shape must be a Box. Its size and the world scale give the
        // panel's extent, and the node origin sits at the bottom centre of the panel.
        Vector3 arviewSize = ((Box) mapViewElement.getAnchorNode().getCollisionShape()).getSize();
        Quaternion arviewRotation = mapViewElement.getAnchorNode().getWorldRotation();
        Vector3 arviewPasition = mapViewElement.getAnchorNode().getWorldPosition();
        Vector3 arviewScale = mapViewElement.getAnchorNode().getWorldScale();

        // Each corner is built as a local offset (±half width, full height or 0), rotated by the
        // node's world rotation and added to its world position.
        arViewCorners[0] = PointConvertTool.convertToPoint3D(Vector3.add(arviewPasition, Quaternion.rotateVector(arviewRotation, new Vector3(-arviewSize.x * 0.5f * arviewScale.x, arviewSize.y * arviewScale.y, 0))));
        arViewCorners[1] = PointConvertTool.convertToPoint3D(Vector3.add(arviewPasition, Quaternion.rotateVector(arviewRotation, new Vector3(arviewSize.x * 0.5f * arviewScale.x, arviewSize.y * arviewScale.y, 0))));
        arViewCorners[2] = PointConvertTool.convertToPoint3D(Vector3.add(arviewPasition, Quaternion.rotateVector(arviewRotation, new Vector3(arviewSize.x * 0.5f * arviewScale.x, 0, 0))));
        arViewCorners[3] = PointConvertTool.convertToPoint3D(Vector3.add(arviewPasition, Quaternion.rotateVector(arviewRotation, new Vector3(-arviewSize.x * 0.5f * arviewScale.x, 0, 0))));
    }

    public AREffectElement getArObjParent() {
        // Each child getter attaches this element's ArEffectView to the child on first access, so
        // callers receive a node linked to the same view.
        if (arObjParent.getArEffectView() == null) {
            arObjParent.setArEffectView(this.getArEffectView());
        }
        return arObjParent;
    }

    public AREffectElement getArMapParent() {
        if (mapParent.getArEffectView() == null) {
            mapParent.setArEffectView(getArEffectView());
        }
        return mapParent;
    }

    public ARViewElement getArMapSelf() {
        if (mapViewElement.getArEffectView() == null) {
            mapViewElement.setArEffectView(getArEffectView());
        }
        return mapViewElement;
    }

    /**
     * 获取地图视图在AR场景中的顶点列表(首尾闭合)
     */
    public List<Point3D> getArViewVertice() {
        // Contains nulls until computeArCorners has run.
        return Arrays.asList(arViewCorners[0], arViewCorners[1], arViewCorners[2], arViewCorners[3], arViewCorners[0]);
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
        // Changing mode also forces a bitmap redraw and a bounds update.
        updateArMap();
    }

    public ActionType getActionType() {
        return actionType;
    }

    public boolean isLoaded() {
        return loaded;
    }

}
