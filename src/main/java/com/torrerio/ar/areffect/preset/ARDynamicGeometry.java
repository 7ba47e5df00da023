/*
 * Builds point, line and polygon shapes in the AR view from vertices added one at a time, and
 * keeps finished shapes in three parallel lists. addPoint appends to currentPoints and adds a
 * sphere to the current point geometry. It then rebuilds the current line (from two vertices) and
 * region (from three) from scratch and notifies the listener. saveCurrentObj moves the current
 * triple into the lists and starts new empty current objects. A geometry of a given type exists
 * only once its style is set, and mutating methods lock on this instance.
 */
package com.torrerio.ar.areffect.preset;

import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.AREffectElement;
import com.torrerio.ar.areffect.exception.ShapeException;

import java.util.ArrayList;
import java.util.List;

/**
 * 在AR视图中动态创建绘制几何对象
 */
public class ARDynamicGeometry {
    /**
     * 当前几何对象点位更新的监听接口
     */
    public interface OnPointUpdateListener {
        /**
         * Receives the current point, line and region objects after each refresh and after
         * clearCurrentObj; any of them is null if its style was never set.
         */
        void onUpdate(ARGeoPoint arGeoPoint, ARGeoLine arGeoLine, ARGeoRegion2 arGeoRegion);
    }

    /**
     * 所属的父容器
     */
    private AREffectElement parentElement;
    /**
     * 面数组
     */
    private List<ARGeoRegion2> regionList = new ArrayList<>();
    /**
     * 线数组
     */
    private List<ARGeoLine> lineList = new ArrayList<>();
    /**
     * 点数组
     */
    private List<ARGeoPoint> pointList = new ArrayList<>();
    /**
     * 点位信息接口实例
     */
    private OnPointUpdateListener listener;
    /**
     * Vertices of the shape in progress. They are cleared on save and by clearCurrentObj, while
     * the line and region receive copies of the list.
     */
    private List<Point3D> currentPoints = new ArrayList<>();//点的集合。
    /**
     * 当前操作的面几何图形
     */
    private ARGeoRegion2 currentRegion;
    /**
     * 当前操作的线几何图形
     */
    private ARGeoLine currentLine;
    /**
     * 当前操作的点几何图形
     */
    private ARGeoPoint currentPoint;
    /**
     * 当前操作的点对象样式
     */
    private ShapeStyle pointStyle;
    /**
     * 当前操作的线对象样式
     */
    private ShapeStyle lineStyle;
    /**
     * 当前操作的面对象样式
     */
    private ShapeStyle polygonStyle;

    public ARDynamicGeometry(AREffectElement parentElement) {
        this.parentElement = parentElement;
    }

    /**
     * 点位更新的监听事件
     *
     * @param listener 点位更新的监听事件
     */
    public void setOnPointUpdateListener(OnPointUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * 清空动态几何对象
     */
    public void clearAll() {
        clearCurrentObj();
        synchronized (this) {
            // Walks all three lists with the index of pointList; saveCurrentObj adds to all three
            // together, so they stay the same length; a type saved without a style holds null.
            for (int i = 0; i < pointList.size(); i++) {
                if (pointList.get(i) != null)   pointList.get(i).clear();
                if (lineList.get(i) != null)    lineList.get(i).clear();
                if (regionList.get(i) != null)  regionList.get(i).clear();
            }
            pointList.clear();
            lineList.clear();
            regionList.clear();
        }
    }

    /**
     * 获取动态几何对象
     *
     * @param index 获取几何对象的索引号
     * @param type  几何对象的类型
     * @return 几何对象
     */
    public ARGeometry getObj(int index, ARGeometry.ARGeometryType type) {
        // Indexes 0 to pointList.size() - 1 are valid for all three types; anything else returns
        // null, and so does an unlisted type.
        if (index < 0 || index > pointList.size()-1) return null;

        switch (type) {
            case POINT:
                return pointList.get(index);
            case LINE:
                return lineList.get(index);
            case REGION2:
                return regionList.get(index);
            default:
                return null;
        }
    }

    /**
     * 获取当前动态几何对象
     *
     * @param type 几何对象的类型
     * @return 几何对象
     */
    public ARGeometry getCurrentObj(ARGeometry.ARGeometryType type) {
        switch (type) {
            case POINT:
                return currentPoint;
            case LINE:
                return currentLine;
            case REGION2:
                return currentRegion;
            default:
                return null;
        }
    }

    /**
     * Counts the vertices of the shape in progress, not saved shapes.
     */
    public int getCurrentCount() {
        return currentPoints.size();
    }

    /**
     * 保存当前的动态几何对象
     *
     * @return 是否保存成功
     */
    public boolean saveCurrentObj() {
        // Nothing is stored unless at least one current geometry has been created, which requires
        // its style to be set.
        if (currentPoint == null && currentLine == null && currentRegion == null) {
            return false;
        } else {
            synchronized (this) {
                pointList.add(currentPoint);
                lineList.add(currentLine);
                regionList.add(currentRegion);
                // The saved objects stay in the lists while createGeometry puts new empty objects
                // into the current fields, so the next vertex starts a separate shape; a type with
                // no style leaves its field as it was.
                createGeometry(ARGeometry.ARGeometryType.POINT);
                createGeometry(ARGeometry.ARGeometryType.LINE);
                createGeometry(ARGeometry.ARGeometryType.REGION2);
                currentPoints.clear();
            }
        }

        return true;
    }

    /**
     * 清空活动的几何对象
     */
    public void clearCurrentObj() {
        synchronized (this) {
            currentPoints.clear();
            // The current objects are emptied but kept, so later vertices reuse them instead of
            // creating new ones.
            if (currentPoint != null)   currentPoint.clear();
            if (currentLine != null)    currentLine.clear();
            if (currentRegion != null)  currentRegion.clear();
            if (listener != null)
                listener.onUpdate(currentPoint, currentLine, currentRegion);
        }
    }

    /**
     * 添加当前几何对象的顶点
     *
     * @param point 顶点
     */
    public void addPoint(Point3D point) {
        synchronized (this) {
            currentPoints.add(point);
            addPointGeometry(point);
            // Any ShapeException from the rebuild is replaced by one with the message "Less than 3
            // points". By that point the vertex and its sphere have already been added.
            try {
                refreshGeometries();
            } catch (ShapeException e) {
                throw new ShapeException("Less than 3 points");
            }
        }
    }

    /**
     * 删除最后一个顶点
     *
     * @return 是否删除成功
     */
    public boolean delLastPoint() {
        synchronized (this) {
            // With one vertex, lastIndex is 0 and removing it leaves an empty line and region;
            // with none, it is -1 and nothing changes.
            int lastIndex = currentPoints.size() - 1;
            if (lastIndex < 0) return false;
            // currentPoints shrinks only if the sphere at the same index was removed, keeping both
            // in step; without a point style there are no spheres.
            if (currentPoint == null || currentPoint.removePart(lastIndex)) {
                currentPoints.remove(lastIndex);
                refreshGeometries();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 刷新创建的几何对象
     */
    private void refreshGeometries() throws ShapeException {
        // The line and region are rebuilt from the whole vertex list each time instead of being
        // edited, so adding or removing any vertex redraws both from currentPoints.
        rebuildLine();
        rebuildRegion();
        if (listener != null) {
            listener.onUpdate(currentPoint, currentLine, currentRegion);
        }
    }

    /**
     * 重新创建线对象
     */
    private void rebuildLine() {
        if (currentLine != null) {
            currentLine.clear();
        } else {
            if (!createGeometry(ARGeometry.ARGeometryType.LINE)) {
                return;
            }
        }

        // With one vertex the line exists but stays empty; from two vertices on, it gets one part
        // holding a copy of all of them.
        if (currentPoints.size() < 2) {
            return;
        }
        currentLine.addPart(new ArrayList<>(currentPoints));
    }

    /**
     * 重新创建面对象
     */
    private synchronized void rebuildRegion() {
        if (currentRegion != null) {
            currentRegion.clear();
        } else {
            if (!createGeometry(ARGeometry.ARGeometryType.REGION2)) {
                return;
            }
        }

        if (currentPoints.size() < 3) {
            // 少于3点不成面。
            return;
        }
        // The ring is closed by repeating the first vertex, so A, B, C becomes A, B, C, A;
        // currentPoints itself stays open.
        List<Point3D> closePoint = new ArrayList<>();
        closePoint.addAll(currentPoints);
        closePoint.add(closePoint.get(0));
        currentRegion.drawRegion(closePoint);
    }

    /**
     * 创建点对象
     *
     * @param point 点对象的点信息
     */
    private void addPointGeometry(Point3D point) {
        // The point geometry is created on the first vertex. Without a point style the vertex is
        // still kept in currentPoints but gets no sphere.
        if (currentPoint == null) {
            if (!createGeometry(ARGeometry.ARGeometryType.POINT)) {
                return;
            }
        }
        currentPoint.addPart(point);
    }

    /**
     * 根据设置的图形样式创建对应的几何对象
     *
     * @param arGeometryType 几何对象类型
     * @return 是否创建成功
     */
    private boolean createGeometry(ARGeometry.ARGeometryType arGeometryType) {
        // Each successful call replaces the current object of that type with a new empty one bound
        // to parentElement, without clearing the old object. Points are opaque, while lines and
        // regions are transparent. A missing style returns false and leaves the field unchanged;
        // an unhandled type returns true without creating anything.
        switch (arGeometryType) {
            case POINT:
                if (pointStyle == null) {
                    return false;
                }
                currentPoint = new ARGeoPoint(BaseShape.MatType.OPAQUE);
                currentPoint.setShapeStyle(pointStyle);
                currentPoint.setParentNode(parentElement);
                break;
            case LINE:
                if (lineStyle == null) {
                    return false;
                }
                currentLine = new ARGeoLine(BaseShape.MatType.TRANSPARENT);
                currentLine.setShapeStyle(lineStyle);
                currentLine.setParentNode(parentElement);
                break;
            case REGION2:
                if (polygonStyle == null) {
                    return false;
                }
                currentRegion = new ARGeoRegion2(BaseShape.MatType.TRANSPARENT);
                currentRegion.setShapeStyle(polygonStyle);
                currentRegion.setParentNode(parentElement);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 获取当前几何对象的点 3D 样式对象
     *
     * @return 点 3D 样式对象
     */
    public ShapeStyle getPointStyle() {
        return pointStyle;
    }

    /**
     * 设置当前几何对象的点 3D 样式对象
     *
     * @param pointStyle 点 3D 样式对象
     * @return 动态几何对象
     */
    public ARDynamicGeometry setPointStyle(ShapeStyle pointStyle) {
        // Takes effect the next time createGeometry builds a point; an already created current
        // point keeps the style it was given.
        this.pointStyle = pointStyle;
        return this;
    }

    /**
     * 获取当前几何对象的面 3D 样式对象
     *
     * @return 面 3D 样式对象
     */
    public ShapeStyle getPolygonStyle() {
        return polygonStyle;
    }

    /**
     * 获取当前几何对象的线 3D 样式对象
     *
     * @return 线 3D 样式对象
     */
    public ShapeStyle getLineStyle() {
        return lineStyle;
    }

    /**
     * 设置当前几何对象的线 3D 样式对象
     *
     * @param lineStyle 线 3D 样式对象
     * @return 动态几何对象
     */
    public ARDynamicGeometry setLineStyle(ShapeStyle lineStyle) {
        this.lineStyle = lineStyle;
        return this;
    }

    /**
     * 设置当前几何对象的面 3D 样式对象
     *
     * @param polygonStyle 面 3D 样式对象
     * @return 动态几何对象
     */
    public ARDynamicGeometry setPolygonStyle(ShapeStyle polygonStyle) {
        this.polygonStyle = polygonStyle;
        return this;
    }

    /**
     * 获取当前的点位更新的监听事件
     *
     * @return 点位更新的监听事件
     */
    public OnPointUpdateListener getOnPointUpdateListener() {
        return listener;
    }
}
