/*
 * Point-set geometry in which each added point is one sphere shape. Its AR position,
 * longitude/latitude point and GeoPoint are kept at the same index. Unlike lines, the whole set is
 * a single part in partPoints3D and partPoints2D. Those entries are the partPoints and point2Ds
 * lists themselves, registered at construction and again after a clear.
 */
package com.torrerio.ar.areffect.preset;

import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.ConvertTool;
import com.torrerio.ar.areffect.EffectView;
import com.torrerio.ar.areffect.Location;
import com.torrerio.ar.areffect.Vector;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.util.ArrayList;
import java.util.List;

/**
 * 点几何对象。
 */
public class ARGeoPoint extends ARGeometry {
    /**
     * AR坐标中的点集合，与 point2Ds 的点是对应的关系
     */
    private List<Point3D> partPoints;
    /**
     * 地理坐标系中的点集合
     */
    private Point2Ds point2Ds;
    /**
     * 点实体集合
     */
    private List<GeoPoint> geoPoints;

    /**
     * 构造函数
     */
    public ARGeoPoint() {
        super();
        initDefaults();
    }

    /**
     * 构造函数
     *
     * @param matType 渲染类型
     */
    public ARGeoPoint(BaseShape.MatType matType) {
        super(matType);
        initDefaults();
    }

    /**
     * Converts the AR position through the parent view and keeps the longitude and latitude as the
     * 2D point; the AR position itself is stored unchanged.
     */
    public int addPart(Point3D arPosition) {
        synchronized (this) {
            //根据世界空间坐标，转换为经纬度坐标
            EffectView view = getParentElement().getArEffectView();
            Location geoPosition = ConvertTool.convertToLocation(view, arPosition);
            return appendPart(
                arPosition,
                new Point2D(geoPosition.getLongitude(), geoPosition.getLatitude())
            );
        }
    }

    /**
     * height becomes the altitude of the location that is converted into the AR position.
     */
    public int addPart(Point2D point, float height) {
        synchronized (this) {
            Location geoLocation = new Location(point.getX(), point.getY(), height);
            return appendPart(
                ConvertTool.convertToArPosition(getParentElement().getArEffectView(), geoLocation),
                point
            );
        }
    }

    public int addPart(GeoPoint geoPoint, float height) {
        synchronized (this) {
            // Delegates with the GeoPoint's inner Point2D.
            return addPart(geoPoint.getInnerPoint(), height);
        }
    }

    public boolean removePart(int index) {
        // An index past the last sphere returns false and changes nothing; otherwise the four
        // per-point lists are trimmed at the same index.
        if (index > parts.size() - 1) {
            return false;
        }
        synchronized (this) {
            parts.get(index).clear();
            parts.remove(index);
            geoPoints.remove(index);
            partPoints.remove(index);
            point2Ds.remove(index);
        }
        return true;
    }

    public void reDrawByArPoint() {
        // Even with no points, clear() still runs and clears any shapes in parts before its early
        // return.
        if (partPoints.size() == 0) {
            clear();
            return;
        }
        synchronized (this) {
            // Positions are copied before clear() empties partPoints and are then re-added, so
            // spheres keep their AR positions while the 2D points are recomputed.
            List<Point3D> position = new ArrayList<>();
            position.addAll(partPoints);
            clear();
            for (Point3D point : position) {
                addPart(point);
            }
        }
    }

    public void reDrawByGeoPoint() {
        if (point2Ds.getCount() == 0) {
            clear();
            return;
        }
        synchronized (this) {
            // Both lists are copied before clear(). Each point is re-added from its 2D point,
            // using the z of its old AR position as height, so spheres move to where the
            // geographic points now map.
            Point2Ds newPoint2Ds = new Point2Ds(point2Ds);
            List<Point3D> newPosition = new ArrayList<>();
            newPosition.addAll(partPoints);
            clear();
            for (int i = 0; i < newPoint2Ds.getCount(); i++) {
                addPart(newPoint2Ds.getItem(i), newPosition.get(i).z);
            }
        }
    }

    @Override
    public void clear() {
        // Shapes are cleared first even when there are no points, and the early return then skips
        // emptying the lists.
        for (BaseShape shape : parts) {
            shape.clear();
        }
        if (partPoints.size() == 0) {
            return;
        }
        synchronized (this) {
            for (BaseShape shape : parts) {
                shape.clear();
            }
            partPoints.clear();
            point2Ds.clear();
            geoPoints.clear();
            super.clear();
            // The point lists stay registered as the one entry of partPoints3D and partPoints2D.
            partPoints3D.add(partPoints);
            partPoints2D.add(point2Ds);
        }
    }

    /**
     * 实例化必要的集合参数
     */
    private void initDefaults() {
        type = ARGeometryType.POINT;
        partPoints = new ArrayList<>();
        partPoints3D.add(partPoints);
        point2Ds = new Point2Ds();
        partPoints2D.add(point2Ds);
        geoPoints = new ArrayList<>();
    }

    /**
     * 记录一个点并绘制对应的球体
     *
     * @param arPosition AR 场景中的顶点坐标
     * @param point      地理坐标系经纬度坐标点
     * @return 新添加的点的索引
     */
    private int appendPart(Point3D arPosition, Point2D point) {
        // The returned index is the new sphere's position in parts, which equals its index in the
        // three point lists while they stay in step.
        partPoints.add(arPosition);
        point2Ds.add(point);
        geoPoints.add(new GeoPoint(point));
        Shape shape = createPartShape();
        shape.drawSphere(new Vector(arPosition.x, arPosition.y, arPosition.z), getRadius());
        parts.add(shape);
        return parts.size() - 1;
    }

    public Point3D getPartPoint3D(int index) {
        return partPoints.get(index);
    }

    /**
     * 删除最后一个点
     */
    public void removeLastPoint3D() {
        // The last point goes as removePart takes it; on an empty list this throws
        // IndexOutOfBoundsException.
        removePart(partPoints.size() - 1);
    }

    /**
     * 获取点实体集合
     * @return 点实体集合
     */
    public List<GeoPoint> getGeoPoint() {
        return geoPoints;
    }

    /**
     * 获取某个索引下的地理坐标系点
     * @param index 指定点的索引
     * @return 地理坐标系点
     */
    public Point2D getPartPoint2D(int index) {
        // Reads through the single 2D part entry, which is point2Ds.
        return partPoints2D.get(0).getItem(index);
    }

    /**
     * 获取添加的点的数量
     *
     * @return 返回被添加的点的数量。
     */
    @Override
    public int getPartCount() {
        // Counts points rather than part entries, because partPoints3D holds all points as one
        // entry.
        return partPoints.size();
    }
}
