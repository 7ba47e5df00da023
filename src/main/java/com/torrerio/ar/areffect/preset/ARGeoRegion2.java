/*
 * Draws flat polygon parts in AR space, with a GeoRegion of longitude/latitude rings that mirrors
 * the AR point lists. Parts come from AR points (addPart appends one, drawRegion replaces
 * everything with one) or from a whole GeoRegion. A GeoRegion's rings are converted at
 * renderHeight against either the view's current azimuth and device location or a given reference.
 * buildShapes draws only the point lists past the shapes already made, so each entry point fills
 * partPoints3D first and then calls it. None of these methods take a lock.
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
public class ARGeoRegion2 extends ARGeometry {

    /**
     * Height given to every point converted from a GeoRegion; it starts at 0.
     */
    private float renderHeight;
    /**
     * Created by the first addPart when absent, or replaced by drawRegion.
     */
    private GeoRegion geoRegion;

    public ARGeoRegion2() {
        initDefaults();
    }

    /**
     * 绘制必须有父节点才能进行渲染
     * ARGeoRegion2对象未设置父节点时, 对象绘制的图形不显示在增强现实空间内.
     * 请先设置ARGeoRegion2对象父节点, 才能进行渲染.
     * @param matType 材质类型
     */
    public ARGeoRegion2(BaseShape.MatType matType) {
        super(matType);
        initDefaults();
    }

    private void initDefaults() {
        type = ARGeometryType.REGION2;
        renderHeight = 0;
        // The inherited point and shape lists are replaced with fresh empty lists here.
        partPoints3D = new ArrayList<>();
        parts = new ArrayList<>();
        partPoints2D = new ArrayList<>();
    }

    /**
     * 增加一面，根据SuperMap点构造
     *
     * @param points SuperMap点
     */
    public void addPart(List<Point3D> points) {
        // Fewer than 3 points cannot make a polygon, so the call throws before anything is stored.
        if (points.size() < 3) {
            throw new ShapeException("Less than 3 points.");
        }

        // The 3D points are stored before conversion, so if the parent element is missing the
        // point list has grown by one part while no shape was built.
        partPoints3D.add(points);

        Point2Ds pnt2ds = new Point2Ds();
        EffectView effectView = getParentElement().getArEffectView();
        for (Point3D pnt3D : points) {
            Location location = ConvertTool.convertToLocation(effectView, pnt3D);
            com.torrerio.data.Point2D pnt2D = new com.torrerio.data.Point2D(location.getLongitude(), location.getLatitude());
            pnt2ds.add(pnt2D);
        }

        // The first part creates the GeoRegion from this ring, and later parts add rings to it.
        if (geoRegion == null) {
            geoRegion = new GeoRegion(pnt2ds);
        } else {
            geoRegion.addPart(pnt2ds);
        }

        partPoints2D.add(pnt2ds);
        // Only the new point list has no shape yet, so just this part is drawn.
        buildShapes();
    }

    public void drawRegion(List<Point3D> points) {
        // The point check comes before clear, so a short list keeps the existing region.
        if (points.size() < 3) {
            throw new ShapeException("Less than 3 points.");
        }

        // The region drawn before goes, as the region is replaced by these points.
        clear();
        partPoints3D.add(points);
        Point2Ds pnt2ds = new Point2Ds();
        EffectView effectView = getParentElement().getArEffectView();
        for (Point3D pnt3D : points) {
            Location location = ConvertTool.convertToLocation(effectView, pnt3D);
            com.torrerio.data.Point2D pnt2D = new com.torrerio.data.Point2D(location.getLongitude(), location.getLatitude());
            pnt2ds.add(pnt2D);
        }
        partPoints2D.add(pnt2ds);
        // The GeoRegion is rebuilt from this single ring.
        geoRegion = new GeoRegion(pnt2ds);
        buildShapes();
    }

    /**
     * 渲染区域(使用提前准备好的GeoRegion)
     *
     * @param geoRegion 区域数据
     */
    public void drawRegion(GeoRegion geoRegion) {
        this.geoRegion = geoRegion;
        // clear does not touch geoRegion, so the region just assigned survives and is read next.
        clear();
        EffectView effectView = getParentElement().getArEffectView();
        // The view's current azimuth and device location serve as the reference for conversion.
        addPartsFromGeoRegion(effectView.getAzimuth(), effectView.getDeviceLocation());
        buildShapes();
    }

    /**
     * 渲染区域(使用提前准备好的GeoRegion)
     * 若其他对象需要与该对象一起渲染, 需要使用相同的参考方位角以及参考位置才能保持渲染位置正确
     *
     * @param referenceAzimuth  参考方位角
     * @param referenceLocation 参考位置
     * @param geoRegion         区域数据
     */
    public void drawRegion(float referenceAzimuth, Location referenceLocation, GeoRegion geoRegion) {
        this.geoRegion = geoRegion;
        //清空旧数据
        clear();
        addPartsFromGeoRegion(referenceAzimuth, referenceLocation);
        buildShapes();
    }

    /**
     * 获取区域数据
     */
    public GeoRegion getGeoRegion() {
        return geoRegion;
    }

    //根据点集构造尚未绘制的Shapes
    private void buildShapes() {
        // Starts at the number of shapes already built; for example, 2 shapes and 3 point lists
        // draw only index 2.
        for (int i = parts.size(); i < partPoints3D.size(); i++) {
            BaseShape shapePart = createPartShape();
            shapePart.drawHorizontalPolygon(partPoints3D.get(i));
            parts.add(shapePart);
        }
    }


    //从GeoRegion添加parts
    private void addPartsFromGeoRegion(float referenceAzimuth, Location referenceLocation) {
        // Every ring in the GeoRegion is converted, and its points become AR positions at
        // renderHeight.
        int size = geoRegion.getPartCount();
        for (int i = 0; i < size; i++) {
            List<Point3D> points = new ArrayList<>();
            Point2Ds part = geoRegion.getPart(i);
            int pointCount = part.getCount();
            for (int j = 0; j < pointCount; j++) {
                Point2D p = part.getItem(j);
                Location location = new Location(p.getX(), p.getY(), renderHeight);
                points.add(ConvertTool.convertToArPosition(location, referenceLocation, referenceAzimuth));
            }
            partPoints3D.add(points);
            // The 2D list keeps the GeoRegion's own part for each ring.
            partPoints2D.add(part);
        }
    }

    /**
     * 获取渲染高度
     *
     * @return 渲染高度
     */
    public float getRenderHeight() {
        return renderHeight;
    }

    /**
     * 设置渲染高度
     *
     * @param renderHeight 渲染高度
     */
    public void setRenderHeight(float renderHeight) {
        // Used only by later drawRegion calls that take a GeoRegion; parts built from AR points
        // keep their own z.
        this.renderHeight = renderHeight;
    }

    /**
     * 清空该图形的所有数据及已绘制的图形
     */
    @Override
    public void clear() {
        // Returns early only when no point lists exist; otherwise points and shapes are dropped,
        // while geoRegion is kept.
        if (partPoints3D.size() == 0) {
            return;
        }
        partPoints3D.clear();
        partPoints2D.clear();
        // Each shape is cleared before the list is emptied so its drawn geometry is released.
        for (BaseShape part : parts) {
            part.clear();
        }
        parts.clear();
    }

    /**
     * 获取指定下标的部分二维点
     *
     * @param index 下标
     */
    public Point2Ds getPart(int index) {
        return partPoints2D.get(index);
    }

    /**
     * 返回面部分数量
     */
    @Override
    public int getPartCount() {
        // The count comes from the cached 2D list, not from geoRegion.
        return partPoints2D.size();
    }

    /**
     * 获取指定下标的面积 单位平方米
     *
     * @param index 下标
     */
    public float getPartArea(int index) {
        // Area comes from ConvertTool.getArea over the part's AR points.
        return ConvertTool.getArea(partPoints3D.get(index));
    }

    /**
     * 获取指定下标的中心点
     *
     * @param index 下标
     */
    public Point3D getPartCenterPoint(int index) {
        // The center is computed from the part's cached AR points.
        return PresetUtils.getCenterPoint(partPoints3D.get(index));
    }
}
