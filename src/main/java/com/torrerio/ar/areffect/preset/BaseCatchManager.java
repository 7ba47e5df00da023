/*
 * Keeps a registry of AR overlay objects, either geometries or elements, and on each scene frame
 * tests the current hit position against them in the chosen action mode, then reports what was
 * caught. bindView must come before addListener, which builds a scene update listener and
 * registers it on the bound view's scene. Each frame runs updateBeforeCatch, the mode's catch
 * routine, the external listener and then updateAfterCatch, in that order. Each caught object
 * records an index array of object, part and vertex, whose first slot is the position that
 * addObject returned. The camera and hit positions are static, so every manager instance shares
 * them.
 */
package com.torrerio.ar.areffect.preset;

import com.google.are.sceneform.FrameTime;
import com.google.are.sceneform.Scene;
import com.google.are.sceneform.utilities.Preconditions;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.AREffectElement;
import com.torrerio.ar.areffect.AREffectView;
import com.torrerio.ar.areffect.ConvertTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 所抓取对象的管理类
 */
public abstract class BaseCatchManager {
    /**
     * Refreshed from the view only on frames that have a hit position. The part catches use it to
     * correct the hit point and to measure hit distances.
     */
    private static Point3D cameraPosition = new Point3D();// 相机位置
    // 更新命中点
    static private Point3D currentPosition;
    // 触发更新所需监听器
    private Scene.OnUpdateListener sceneUpdateListener = null;
    // 外部更新所需监听器
    private OnUpdateListener listener = null; // 外部监听器
    // 管理器所属初始化对象
    private AREffectView view;// 所属view控件
    // 操作类型
    private ActionType actionType = ActionType.NONE; // 当前管理器模式
    // 容差
    private float tolerance = 100;// 默认容差值
    // 注册AR覆盖物集合
    private List<ARCatchObject> arCatchObjects; // 所有注册对象
    // 单部分、单点抓取时捕获到的对象，LOCK_OBJ模式下沿用
    private List<ARCatchObject> catchedObjects = new ArrayList<>();
    /**
     * The registry starts empty, and no view is bound yet, so addListener throws until bindView
     * has been called.
     */
    public BaseCatchManager() {
        arCatchObjects = new ArrayList<>();
    }
    /**
     * <p>
     * 取消监听
     *
     */
    public void removeListener(OnUpdateListener listener) {
        // Nothing happens unless the exact registered instance is passed. On a match, both the
        // external listener and the internal scene listener are dropped together, so a later
        // addListener builds a fresh scene listener.
        if (this.listener == listener) {
            this.listener = null; // 移除外部监听器
            view.getArSceneView().getScene().removeOnUpdateListener(sceneUpdateListener);
            sceneUpdateListener = null; // 移除内部监听器
        }
    }
    /**
     * <p>
     * 清除注册对象集合
     *
     */
    public void clear() {
        // Only the registry is emptied. The listener, the mode and the objects kept for LOCK_OBJ
        // stay as they are, so a locked mode can still report objects that are no longer
        // registered.
        arCatchObjects.clear();
    }
    /**
     * <p>
     * 增加监听
     *
     */
    public void addListener(OnUpdateListener listener) {
        // Only one external listener can be active. A second call is ignored silently until
        // removeListener clears the first one.
        if (this.listener != null) {
            return;
        }
        this.listener = listener;// 外部监听器
        // The scene listener calls view methods every frame, so a view must already be bound at
        // this point.
        if (this.view != null) {
            createUpdateListener();
            view.getArSceneView().getScene().addOnUpdateListener(sceneUpdateListener);// 内部监听器
        } else {
            // The field is reset before throwing, so a retry after bindView is not blocked by the
            // early return above.
            this.listener = null;
            throw new NullPointerException("ArView is null.Please bind View.");
        }
    }
    /**
     * <p>
     * 外部更新命中点
     *
     */
    public void setCurrentPosition(Point3D point3D) {
        // Takes this instance's lock, but the field is static, so the new position is seen by
        // every manager.
        synchronized (this) {
            currentPosition = point3D;
        }
    }
    /**
     * Stays null until a position is set. While it is null, each frame skips catching and the
     * listener receives null.
     */
    public Point3D getCurrentPosition() {
        return currentPosition;
    }
    /**
     * <p>
     * 创建监听器
     *
     */
    private void createUpdateListener() {
        // The scene invokes this once per frame. It reads the current mode, tolerance and hit
        // position on each call, so setter changes take effect on the next frame.
        sceneUpdateListener = new Scene.OnUpdateListener() {
            @Override
            public void onUpdate(FrameTime frameTime) {
                updateBeforeCatch();// 抓取之前
                // Stays null when there is no hit position, and also in NONE mode. In those cases
                // the listener gets null, not an empty list.
                List<ARCatchObject> catchedObjects = null;
                if (currentPosition != null) {
                    cameraPosition = view.getCameraPosition();
                    switch (actionType) {
                        case MULTIPLE_POINTS:
                            // Modes other than LOCK_OBJ empty the kept list first. The single
                            // modes append into that field and return it, while the multiple modes
                            // return a new list, so the field holds only the last single-mode
                            // result.
                            BaseCatchManager.this.catchedObjects.clear();
                            catchedObjects = catchMultiplePoints();// 点抓取
                            break;
                        case MULTIPLE_PARTS:
                            BaseCatchManager.this.catchedObjects.clear();
                            catchedObjects = catchMultipleParts();// 多部分抓取
                            break;
                        case SINGLE_PART:
                            BaseCatchManager.this.catchedObjects.clear();
                            catchedObjects = catchSinglePart();// 多边形局部抓取
                            break;
                        case SINGLE_POINT:
                            BaseCatchManager.this.catchedObjects.clear();
                            catchedObjects = catchSinglePoint();// 点局部抓取
                            break;
                        case LOCK_OBJ:
                            // Nothing is re-tested here, so the stored result points and indices
                            // remain as they were. If the previous frame used a multiple mode, the
                            // kept list was cleared, and this mode reports an empty list.
                            catchedObjects = BaseCatchManager.this.catchedObjects;
                            break;
                        case NONE:
                            BaseCatchManager.this.catchedObjects.clear();
                            break;
                        default:
                            break;
                    }
                }
                // Runs even when nothing was caught, so implementations must accept null. The
                // after-hook then sees the same list.
                listener.onUpdate(catchedObjects);
                updateAfterCatch(catchedObjects);// 抓取之后
            }
        };
    }
    /**
     * <p>
     * 多边形局部抓取
     *
     */
    private List<ARCatchObject> catchSinglePart() {
        // Only VERTICAL_REGION geometries are tested. Each part is treated as a polygon, and per
        // object the part nearest the camera that contains the corrected hit point wins.
        for (int i = 0; i < arCatchObjects.size(); i++) {
            ARCatchObject obj = arCatchObjects.get(i);// 对象
            if (obj == null) {
                continue;
            }
            boolean isOK = false;
            // Reset for each object, so each object keeps its own nearest part. A corrected hit
            // 999 or more units from the camera is never caught.
            float minDistance = 999;
            ARCatchObject.Type type = obj.getType();
            if (ARCatchObject.Type.GEOMETRY == type) {
                ARGeometry geometry = obj.getArGeometry(); // 获取ar对象
                ARGeometry.ARGeometryType arType = geometry.getType();
                if (ARGeometry.ARGeometryType.VERTICAL_REGION != arType) {
                    continue;// 只考虑垂面情况
                }
                // The part lists are read directly from the geometry's fields. Part j of
                // partPoints3D must line up with part j of parts for the highlight below to match.
                List<List<Point3D>> partPoints3D = geometry.partPoints3D;// 获取点集合
                List<BaseShape> partShapes = geometry.parts;// 获取形状集合
                for (int j = 0; j < partPoints3D.size(); j++) {
                    List<Point3D> pointList;
                    // 补点
                    pointList = new ArrayList<>();
                    // Closes the ring by appending the first vertex again, so corners A,B,C,D
                    // become A,B,C,D,A. A part with no vertices throws here.
                    pointList.addAll(partPoints3D.get(j));
                    pointList.add(partPoints3D.get(j).get(0));
                    // 校正命中点
                    Point3D resultPoint = PresetUtils.correctHitPoint(cameraPosition, currentPosition, pointList);
                    // 根据点集合和命中点计算判断命中情况
                    boolean isInPolygon = PolygonUtils.isInPolygon(resultPoint, pointList);
                    // Distance from the camera to the corrected point, not to the raw hit
                    // position.
                    float distance = ConvertTool.getDistance(cameraPosition, resultPoint);
                    // 命中且为点集合内最小命中距离
                    if (isInPolygon && minDistance > distance) {
                        // When a nearer part is found, every part of the object is unselected and
                        // then this one is selected. Parts that miss or are farther away are
                        // unselected in the else branch, so at most one part stays highlighted.
                        minDistance = distance;// 命中距离
                        // 保存命中节点索引
                        Integer[] index = {i, j, null};
                        // The vertex slot is null because a whole part was caught, not one vertex.
                        obj.setCaughtPointIndex(index);
                        obj.setResultPoint(resultPoint);// 保存命中点
                        obj.setHitDistance(ConvertTool.getDistance(cameraPosition, resultPoint));
                        isOK = true;
                        // 设置方向四元素
                        obj.setRotation(PresetUtils
                                .getQuaternionByPoint3Ds(pointList.get(0), pointList.get(1),
                                        pointList.get(2)));
                        // 赋色
                        for (BaseShape shape : partShapes) {
                            shape.unSelect();// 取消渲染
                        }
                        partShapes.get(j).select();// 渲染
                    } else {
                        partShapes.get(j).unSelect();// 取消渲染
                    }
                }
            }
            // An object is appended at most once, however many of its parts were hit.
            if (isOK) {
                catchedObjects.add(obj);
            }
        }
        return catchedObjects;
    }
    /**
     * <p>
     * 多边形抓取 若同一节点同时被上下左右等面包括 则同时抓取多个，只考虑垂直面
     *
     */
    private List<ARCatchObject> catchMultipleParts() {
        // A new list is built on each call, so this mode leaves nothing for LOCK_OBJ.
        List<ARCatchObject> catchedObjects = new ArrayList<>();
        for (int i = 0; i < arCatchObjects.size(); i++) {
            ARCatchObject obj = arCatchObjects.get(i);// 对象
            if (obj == null) {
                continue;
            }
            ARCatchObject.Type type = obj.getType();
            if (ARCatchObject.Type.GEOMETRY == type) {
                ARGeometry geometry = obj.getArGeometry(); // 获取ar对象
                ARGeometry.ARGeometryType arType = geometry.getType();
                if (ARGeometry.ARGeometryType.VERTICAL_REGION != arType) {
                    continue;// 只考虑垂面情况
                }
                List<List<Point3D>> partPoints3D = geometry.partPoints3D;// 获取点集合
                // Every containing part appends the object again. For example, if parts 0 and 2
                // both contain the point, the object appears twice and keeps the index {i,2,null}
                // of the last hit.
                for (int j = 0; j < partPoints3D.size(); j++) {
                    List<Point3D> pointList;
                    // 补点
                    pointList = new ArrayList<>();
                    pointList.addAll(partPoints3D.get(j));
                    pointList.add(partPoints3D.get(j).get(0));
                    // 校正命中点
                    Point3D resultPoint = PresetUtils.correctHitPoint(cameraPosition, currentPosition, pointList);
                    // 根据点集合和命中点计算判断命中情况
                    if (PolygonUtils.isInPolygon(resultPoint, pointList)) {
                        // 保存命中节点索引
                        Integer[] index = {i, j, null};
                        obj.setCaughtPointIndex(index);
                        obj.setResultPoint(resultPoint);// 保存命中点
                        obj.setHitDistance(ConvertTool.getDistance(cameraPosition, resultPoint));
                        // 设置方向四元素
                        obj.setRotation(PresetUtils.getQuaternionByPoint3Ds(pointList.get(0), pointList.get(1),
                                pointList.get(2)));
                        catchedObjects.add(obj);
                    }
                }
            }
        }
        return catchedObjects;
    }
    /**
     * <p>
     * 点抓取
     *
     */
    private List<ARCatchObject> catchMultiplePoints() {
        // Tests every vertex of every geometry, of any geometry type, and the position of every
        // element against the tolerance sphere around the hit position.
        List<ARCatchObject> catchedObjects = new ArrayList<>();
        for (int i = 0; i < arCatchObjects.size(); i++) {
            ARCatchObject obj = arCatchObjects.get(i);// 对象
            if (obj == null) {
                continue;
            }
            if (ARCatchObject.Type.GEOMETRY == obj.getType()) {
                ARGeometry geometry = obj.getArGeometry(); // 获取ar对象
                List<List<Point3D>> partPoints3D = geometry.partPoints3D;// 获取点集合
                // 点集合遍历
                for (int j = 0; j < partPoints3D.size(); j++) {
                    List<Point3D> listN = partPoints3D.get(j);
                    // 节点遍历
                    for (int k = 0; k < listN.size(); k++) {
                        Point3D pointN = listN.get(k);
                        // 若在容差范围内
                        double distance2 = Math.pow(pointN.x - currentPosition.x, 2)
                                + Math.pow(pointN.y - currentPosition.y, 2) + Math.pow(pointN.z - currentPosition.z, 2);
                        // Squared values are compared, so no square root is taken. With tolerance
                        // 100 the limit is 10000, and a vertex at offset (60,80,0) gives exactly
                        // 10000 and is not caught.
                        if (Math.pow(tolerance, 2) > distance2) {
                            // 保存命中节点索引
                            Integer[] index = {i, j, k};
                            obj.setCaughtPointIndex(index);
                            obj.setResultPoint(pointN);
                            // For vertices the stored distance runs from the camera to the hit
                            // position, not to the caught vertex.
                            obj.setHitDistance(ConvertTool.getDistance(cameraPosition, currentPosition));
                            // Each vertex within range appends the object again, and the stored
                            // index and result point end up as those of the last such vertex.
                            catchedObjects.add(obj);// 保存命中整个对象
                        }
                    }
                }
            } else {
                // Elements are tested by their position only. No hit distance is stored for them,
                // and the part and vertex slots stay null.
                Point3D pointN = obj.getArElement().getPosition();
                // 若在容差范围内
                double distance2 = Math.pow(pointN.x - currentPosition.x, 2)
                        + Math.pow(pointN.y - currentPosition.y, 2) + Math.pow(pointN.z - currentPosition.z, 2);
                if (Math.pow(tolerance, 2) > distance2) {
                    // 保存命中节点索引
                    Integer[] index = {i, null, null};
                    obj.setCaughtPointIndex(index);
                    obj.setResultPoint(pointN);
                    catchedObjects.add(obj);// 保存命中整个对象
                }
            }
        }
        return catchedObjects;
    }
    /**
     * <p>
     * 点局部抓取
     *
     */
    private List<ARCatchObject> catchSinglePoint() {
        // The stored hit distance is the squared distance from the hit point to the vertex, not
        // the distance from the camera. Any vertex within the tolerance can be caught.
        for (int i = 0; i < arCatchObjects.size(); i++) {
            ARCatchObject obj = arCatchObjects.get(i);// 对象
            boolean isOK = false;
            // Reset for each object, so each object is caught at most once, at its nearest vertex
            // in range.
            float minDistance = Float.MAX_VALUE;
            ARCatchObject.Type type = obj.getType();
            if (ARCatchObject.Type.GEOMETRY == type) {
                ARGeometry geometry = obj.getArGeometry(); // 获取ar对象
                List<List<Point3D>> partPoints3D = geometry.partPoints3D;// 获取点集合
                // 节点集合遍历
                for (int j = 0; j < partPoints3D.size(); j++) {
                    List<Point3D> listN = partPoints3D.get(j); // 节点集合
                    // 节点遍历
                    for (int k = 0; k < listN.size(); k++) {
                        Point3D pointN = listN.get(k);
                        // 若在容差范围内
                        double distance2 = Math.pow(pointN.x - currentPosition.x, 2)
                                + Math.pow(pointN.y - currentPosition.y, 2) + Math.pow(pointN.z - currentPosition.z, 2);
                        // Vertices on or beyond the tolerance sphere are skipped before the
                        // nearest-vertex comparison.
                        if (Math.pow(tolerance, 2) <= distance2) {
                            continue;
                        }
                        // The comparison is strict, so when two vertices are equally close, the
                        // earlier one in part and vertex order is kept.
                        if (minDistance > distance2) {
                            isOK = true;
                            minDistance = (float) distance2;// 命中距离
                            // 保存命中节点索引
                            Integer[] index = {i, j, k};
                            obj.setCaughtPointIndex(index);
                            obj.setResultPoint(pointN);
                            obj.setHitDistance(minDistance);
                        }
                    }
                }
            } else {
                Point3D pointN = obj.getArElement().getPosition();
                // 若在容差范围内
                double distance2 = Math.pow(pointN.x - currentPosition.x, 2)
                        + Math.pow(pointN.y - currentPosition.y, 2) + Math.pow(pointN.z - currentPosition.z, 2);
                // Uses the same strict range test as for vertices. An element needs only one
                // comparison because it has a single position.
                if (Math.pow(tolerance, 2) > distance2 && minDistance > distance2) {
                    isOK = true;
                    minDistance = (float) distance2;// 命中距离
                    // 保存命中节点索引
                    Integer[] index = {i, null, null};
                    obj.setCaughtPointIndex(index);
                    obj.setHitDistance(minDistance);
                    obj.setResultPoint(pointN);
                }
            }
            // Objects are appended to the kept list, so that list is what LOCK_OBJ reuses later.
            if (isOK) {
                catchedObjects.add(obj);
            }
        }
        return catchedObjects;
    }
    /**
     * <p>
     * 绑定AR视图使用
     *
     */
    public void bindView(AREffectView arEffectView) {
        // Replaces the view without touching any scene listener already registered. removeListener
        // unregisters from whichever view is bound when it runs.
        this.view = arEffectView;
    }
    /**
     * <p>
     * 获取绑定的AR视图
     *
     */
    public AREffectView getView() {
        return view;
    }
    /**
     * <p>
     * 注册增加AREffectView覆盖物
     *
     */
    public int addObject(AREffectElement arElement) {
        // A null argument throws at once, so the registry never gets a null entry through this
        // overload.
        Preconditions.checkNotNull(arElement);
        ARCatchObject object = new ARCatchObject();
        object.setType(ARCatchObject.Type.ELEMENT);
        object.setArElement(arElement);
        arCatchObjects.add(object);
        // The returned value is the registry position, the same number that later appears in the
        // first slot of the caught index.
        return arCatchObjects.size() - 1;
    }
    /**
     * <p>
     * 注册增加ARGeometry图形覆盖物
     *
     */
    public int addObject(ARGeometry geometry) {
        Preconditions.checkNotNull(geometry);
        ARCatchObject object = new ARCatchObject();
        object.setType(ARCatchObject.Type.GEOMETRY);
        object.setArGeometry(geometry);
        arCatchObjects.add(object);
        return arCatchObjects.size() - 1;
    }
    /**
     * <p>
     * 注册增加ARCatchObject对象
     *
     */
    public int addObject(ARCatchObject object) {
        // This overload accepts the object as given, with no null check. The part and
        // multiple-point catches skip null entries.
        arCatchObjects.add(object);
        return arCatchObjects.size() - 1;
    }
    /**
     * <p>
     * 增加多个AR覆盖物
     *
     */
    public void addObjects(List<ARCatchObject> objects) {
        // Appends in order, so the new objects take positions starting at the previous size. No
        // positions are returned.
        arCatchObjects.addAll(objects);
    }
    /**
     * <p>
     * 移除已注册的对象，如果移除则后续对象索引会有问题
     *
     */
    public void removeObject(int i) {
        // Later objects shift down by one. For example, after removing position 1 out of three,
        // the old position 2 becomes 1.
        arCatchObjects.remove(i);
    }
    /**
     * <p>
     * 返回已注册对象集合
     *
     */
    public List<ARCatchObject> getArCatchObjects() {
        // Returns the live list, so a caller's changes alter what the next frame tests.
        return arCatchObjects;
    }
    /**
     * <p>
     * 根据索引获得已注册对象
     *
     */
    public ARCatchObject getArCatchObject(int i) {
        return arCatchObjects.get(i);
    }
    /**
     * <p>
     * 获取当前模式
     *
     */
    public ActionType getActionType() {
        return actionType;
    }
    /**
     * <p>
     * 设置当前模式
     *
     */
    public void setActionType(ActionType actionType) {
        synchronized (this) {
            // The mode is read by the frame listener, and the switch only happens on frames that
            // have a hit position.
            this.actionType = actionType;
        }
    }
    /**
     * <p>
     * 获取容差
     *
     */
    public float getTolerance() {
        return tolerance;
    }
    /**
     * <p>
     * 设置容差
     *
     */
    public void setTolerance(float tolerance) {
        synchronized (this) {
            // Uses the same units as Point3D coordinates and is applied as a radius, compared
            // squared against each distance.
            this.tolerance = tolerance;
        }
    }
    /**
     * <p>
     * 更新命中节点之前
     *
     */
    protected abstract void updateBeforeCatch();// 抓取之前更新
    /**
     * <p>
     * 更新命中节点之后
     *
     */
    protected abstract void updateAfterCatch(List<ARCatchObject> objects);// 抓取之后更新
    /**
     * <p>
     * 监听器
     *
     */
    public interface OnUpdateListener {
        /**
         * Receives null when there is no hit position or in NONE mode. In the multiple modes, one
         * object may appear more than once.
         */
        public void onUpdate(List<ARCatchObject> objects); // 捕获到的对象集合
    }
    /**
     * <p>
     * 抓取模式
     *
     */
    public enum ActionType {
        /**
         * 多点捕获模式，捕获容差范围内的全部点位节点
         */
        MULTIPLE_POINTS,
        /**
         * 多部分模式，捕获命中点所在的全部垂直面部分
         */
        MULTIPLE_PARTS,
        /**
         * 单点抓取模式，只捕获距离最近的一个点位节点
         */
        SINGLE_POINT,
        /**
         * 单部分抓取捕获模式，只捕获最近的一个垂直面部分
         */
        SINGLE_PART,
        /**
         * 锁定对象，沿用已捕获的对象
         */
        LOCK_OBJ,
        /**
         * 无，不进行抓取
         */
        NONE
    }
}
