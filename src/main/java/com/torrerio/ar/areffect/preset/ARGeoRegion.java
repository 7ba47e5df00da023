/*
 * Draws flat polygon parts in AR space and keeps each part both as AR positions and as a
 * longitude/latitude ring with per-point heights. The two single-ring addPart overloads convert in
 * opposite directions and both end in addPartInternal. addPartInternal appends to the per-part
 * lists, draws a horizontal polygon, and adds the ring to the GeoRegion, whose index it returns.
 * The reDraw methods copy the cached points, clear, and re-add them, so positions are recomputed
 * against the parent's effect view. A parent element must be set before any add.
 */
package com.torrerio.ar.areffect.preset;

import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.ConvertTool;
import com.torrerio.ar.areffect.EffectView;
import com.torrerio.ar.areffect.Location;
import com.torrerio.ar.areffect.exception.ShapeException;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.util.ArrayList;
import java.util.List;

/** 面 */
public class ARGeoRegion extends ARGeometry {
    /**
     * Holds one 2D ring per part; clear checks it first to decide whether anything has been drawn.
     */
    private GeoRegion geoRegion;
    /**
     * One list of per-point heights per part, in part order, used by reDrawByGeoPoint to rebuild
     * the AR positions.
     */
    private List<List<Float>> pointHeights;

    public ARGeoRegion() {
        initDefaults();
    }

    /**
     * 绘制必须有父节点才能进行渲染
     * ARGeoRegion对象未设置父节点时, 对象绘制的图形不显示在增强现实空间内.
     * 请先设置ARGeoRegion对象父节点, 才能进行渲染.
     * @param matType 材质类型
     */
    public ARGeoRegion(BaseShape.MatType matType) {
        super(matType);
        initDefaults();
    }

    /**
     * 增加一面，根据 SuperMap 三维点构造
     *
     * @param points SuperMap三维点
     * @return 增加的Part索引
     */
    public int addPart(List<Point3D> points) {
        synchronized (this) {

            // The parent element is dereferenced directly, so with no parent this throws before
            // any list is changed.
            EffectView effectView = getParentElement().getArEffectView();
            List<Float> pointHeight = new ArrayList<>();
            Point2Ds pnt2ds = new Point2Ds();
            for (Point3D pnt3D : points) {
                // Each AR point becomes a longitude/latitude point, and its z becomes that point's
                // height.
                Location location = ConvertTool.convertToLocation(effectView, pnt3D);
                com.torrerio.data.Point2D pnt2D = new com.torrerio.data.Point2D(location.getLongitude(), location.getLatitude());
                pnt2ds.add(pnt2D);
                pointHeight.add((float) pnt3D.z);
            }

            return addPartInternal(pnt2ds, points, pointHeight);
        }
    }

    /**
     * 增加一面，根据 SuperMap 二维点和pointsHeight构造
     *
     * @param pnt2ds SuperMap面二维点
     * @return 增加的Part索引
     */
    public int addPart(Point2Ds pnt2ds, List<Float> pointsHeight) {
        // The mismatch check runs before locking, so a bad call changes nothing.
        if (pnt2ds.getCount() != pointsHeight.size()) {
            throw new ShapeException("The parameter[List<Float>] is illegal.");
        }
        synchronized (this) {
            List<Point3D> pnt3Ds = new ArrayList<>();
            for (int i = 0; i < pnt2ds.getCount(); i++) {
                Point2D pnt2d = pnt2ds.getItem(i);
                Location location = new Location(pnt2d.getX(), pnt2d.getY(), pointsHeight.get(i));
                // Each 2D point with its height of the same index is turned into an AR position
                // through the parent's effect view.
                pnt3Ds.add(ConvertTool.convertToArPosition(getParentElement().getArEffectView(), location));
            }
            return addPartInternal(pnt2ds, pnt3Ds, pointsHeight);
        }
    }

    /**
     * 增加多个面，根据 SuperMap 面和对应面的点的高度构造
     *
     * @param geoRegion 面对象
     * @return 增加的Part索引
     */
    public int[] addPart(GeoRegion geoRegion, List<List<Float>> pointHeights) {
        // The part count and every ring's point count are checked first, so a mismatch anywhere
        // leaves the object unchanged.
        if (geoRegion.getPartCount() != pointHeights.size()) {
            throw new ShapeException("The parameter[List<Float>] is illegal.");
        }
        synchronized (this) {
            // 验证 GeoRegion 和 pointHeights 的正确性
            for (int i = 0; i < pointHeights.size(); i++) {
                Point2Ds pnt2ds = geoRegion.getPart(i);
                if (pnt2ds.getCount() != pointHeights.get(i).size()) {
                    throw new ShapeException("The parameter[List<List<Float>>] is illegal.");
                }
            }

            int index[] = new int[geoRegion.getPartCount()];
            // Rings are added in order through the 2D addPart, and the returned array holds their
            // indexes in the same order.
            for (int i = 0; i < geoRegion.getPartCount(); i++) {
                // 添加一个面
                index[i] = addPart(geoRegion.getPart(i), pointHeights.get(i));
            }

            return index;
        }
    }

    /**
     * 重绘面，使用三维点重绘
     */
    public void reDrawByArPoint() {
        // 无需重绘，未构造过面
        if (partPoints3D.size() == 0) {
            return;
        }
        synchronized (this) {
            // The 3D points are copied before clear empties partPoints3D.
            List<List<Point3D>> partPointsClone = new ArrayList<>();
            partPointsClone.addAll(partPoints3D);

            clear();

            for (int i = 0; i < partPointsClone.size(); i++) {
                // Re-adding from AR points rebuilds each 2D ring from the current effect view and
                // takes heights from each point's z.
                addPart(partPointsClone.get(i));
            }
        }
    }

    /**
     * 重绘面，使用二维点重绘
     */
    public void reDrawByGeoPoint() {
        // 无需重绘，未构造过面
        if (partPoints2D.size() == 0) {
            return;
        }

        synchronized (this) {
            // 存放最新的点
            List<Point2Ds> partPointsClone = new ArrayList<>();
            partPointsClone.addAll(partPoints2D);
            List<List<Float>> pointHeightsClone = new ArrayList<>();
            // Point heights are copied too, because clear empties pointHeights.
            pointHeightsClone.addAll(pointHeights);
            clear();

            // 根据参数重新构造面
            for (int i = 0; i < partPointsClone.size(); i++) {
                addPart(partPointsClone.get(i), pointHeightsClone.get(i));
            }
        }
    }

    public boolean removePart(int index) {
        // An index past the last part returns false and nothing is removed.
        if (index > parts.size() - 1) {
            return false;
        }

        // The same index is removed from the shape list, both point lists, the height list and the
        // GeoRegion so they stay aligned.
        synchronized (this) {
            // 删除该面
            parts.get(index).clear();
            parts.remove(index);
            // 删除三维点
            partPoints3D.remove(index);
            // 删除二维点
            partPoints2D.remove(index);
            // 删除高度
            pointHeights.remove(index);

            geoRegion.removePart(index);
        }
        return true;
    }

    /**
     * 清空该图形的所有数据及已绘制的图形(清除面)
     */
    @Override
    public void clear() {
        // No rings in the GeoRegion means nothing is drawn, so it returns early.
        if (geoRegion == null || geoRegion.getPartCount() == 0) {
            return;
        }
        synchronized (this) {
            //删除所有面，释放内存
            for (int i = 0; i < parts.size(); i++) {
                // 删除后剩余的部分前移，故每次删除首个
                geoRegion.removePart(0);
                // 清除Shape
                parts.get(i).clear();
            }
            // The inherited lists are left to the parent's clear; this class then empties its own
            // height list.
            super.clear();
            pointHeights.clear();
        }
    }

    /**
     * Called by both constructors so the GeoRegion and height list exist before any add or clear.
     */
    private void initDefaults() {
        type = ARGeometryType.REGION;
        geoRegion = new GeoRegion();
        pointHeights = new ArrayList<>();
    }

    /**
     * Caches the heights and both point forms, draws the part as a horizontal polygon, and returns
     * the ring's index from the GeoRegion.
     */
    private int addPartInternal(Point2Ds pnt2ds, List<Point3D> pnt3Ds, List<Float> pointsHeight) {
        // 缓存点的高度
        this.pointHeights.add(pointsHeight);
        // 缓存三维点
        partPoints3D.add(pnt3Ds);
        // 缓存二维点
        partPoints2D.add(pnt2ds);

        //构造shape
        Shape shape = createPartShape();
        //绘制面
        shape.drawHorizontalPolygon(pnt3Ds);

        //加入partList
        parts.add(shape);

        //同时添加二维点
        return geoRegion.addPart(pnt2ds);
    }

    public GeoRegion getGeoRegion() {
        return geoRegion;
    }

    /**
     * 通过索引获取Part 的二维点
     *
     * @param index part索引
     * @return 面二维点集合
     */
    @Override
    public Point2Ds getPartPoint2Ds(int index) {
        return super.getPartPoint2Ds(index);
    }

    /**
     * 获取Part的面积 单位平方米
     *
     * @return 面积
     */
    public float getPartArea(int index) {
        // Area comes from ConvertTool.getArea over the part's cached AR points.
        return ConvertTool.getArea(partPoints3D.get(index));
    }

    /**
     * 获取Part在三维空间内中心点
     *
     * @return 三维中心点
     */
    public Point3D getPartCenterPoint(int index) {
        // The center is computed from the cached AR points, at their own heights.
        return PresetUtils.getCenterPoint(partPoints3D.get(index));
    }
}
