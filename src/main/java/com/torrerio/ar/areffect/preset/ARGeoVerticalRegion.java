/*
 * Builds vertical walls standing on polylines: a polyline of n points becomes n-1 wall parts, one
 * per segment, each a quad raised by that polyline's height. The two single-polyline addParts
 * overloads convert between AR positions and longitude/latitude and both end in addPartInternal.
 * addPartInternal keeps heights per polyline but 3D points, 2D segment points and shapes per wall,
 * and adds the whole polyline to a GeoLine. Because the two groupings differ, removePart maps a
 * wall index back to its polyline and removes all of that polyline's walls. An outline template,
 * when set, gives each wall an outline shape, and renderInnerShape decides whether wall faces are
 * drawn.
 */
package com.torrerio.ar.areffect.preset;

import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.ConvertTool;
import com.torrerio.ar.areffect.EffectView;
import com.torrerio.ar.areffect.Location;
import com.torrerio.ar.areffect.exception.ShapeException;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ARGeoVerticalRegion extends ARGeometry {
    /**
     * Holds one base polyline per addParts call, indexed by polyline rather than by wall.
     */
    private GeoLine geoLine;
    private float radiusScale = 1.25f;
    /**
     * One list of per-point heights per polyline; its size minus one is that polyline's wall
     * count, which removePart relies on.
     */
    private List<List<Float>> pointHeights;
    /**
     * One wall height per polyline, added to each base point's z to get the top edge.
     */
    private List<Float> partHeights;
    /**
     * One outline shape per wall, present only for walls added while outLine was set.
     */
    private List<Shape> outLineShapes;
    private BaseShape outLine;
    /**
     * When false, wall shapes are still created but nothing is drawn in them.
     */
    private boolean renderInnerShape = true;

    public ARGeoVerticalRegion() {
        initDefaults();
    }

    /**
     * 绘制必须有父节点才能进行渲染
     * ARGeoVerticalRegion对象未设置父节点时, 对象绘制的图形不显示在增强现实空间内.
     * 请先设置ARGeoVerticalRegion对象父节点, 才能进行渲染.
     * @param matType 材质类型
     */
    public ARGeoVerticalRegion(BaseShape.MatType matType) {
        super(matType);
        initDefaults();
    }

    /**
     * 增加一面，根据 SuperMap 三维点和高度构造
     *
     * @param points SuperMap三维点
     * @return 增加的Part索引
     */
    public int addParts(List<Point3D> points, float heights) {
        synchronized (this) {

            // The parent element is dereferenced directly, so this fails with no parent before
            // anything is stored.
            EffectView effectView = getParentElement().getArEffectView();
            List<Float> pointHeight = new ArrayList<>();
            Point2Ds pnt2ds = new Point2Ds();
            for (Point3D pnt3D : points) {
                // Each AR point gives a longitude/latitude point, and its z is kept as that
                // point's height.
                Location location = ConvertTool.convertToLocation(effectView, pnt3D);
                com.torrerio.data.Point2D pnt2D = new com.torrerio.data.Point2D(location.getLongitude(), location.getLatitude());
                pnt2ds.add(pnt2D);
                pointHeight.add((float) pnt3D.z);
            }

            return addPartInternal(pnt2ds, points, pointHeight, heights);
        }
    }

    /**
     * 增加一面，根据 SuperMap 二维点和pointsHeight构造
     *
     * @param pnt2ds SuperMap面二维点
     * @return 增加的Part索引
     */
    public int addParts(Point2Ds pnt2ds, List<Float> pointsHeight, float heights) {
        // The size check runs before locking, so a mismatch changes nothing.
        if (pnt2ds.getCount() != pointsHeight.size()) {
            throw new ShapeException("The parameter[List<Float>] is illegal.");
        }
        synchronized (this) {
            List<Point3D> pnt3Ds = new ArrayList<>();
            for (int i = 0; i < pnt2ds.getCount(); i++) {
                Point2D pnt2d = pnt2ds.getItem(i);
                // Each 2D point and its height of the same index become one AR position through
                // the parent's effect view.
                Location location = new Location(pnt2d.getX(), pnt2d.getY(), pointsHeight.get(i));
                pnt3Ds.add(ConvertTool.convertToArPosition(getParentElement().getArEffectView(), location));
            }
            return addPartInternal(pnt2ds, pnt3Ds, pointsHeight, heights);
        }
    }

    /**
     * 增加多个面，根据 SuperMap 面和对应面的点的高度构造
     *
     * @param geoRegion 面对象
     * @return 增加的Part索引
     */
    public int[] addParts(GeoRegion geoRegion, List<List<Float>> pointHeights, float heights) {
        // All sizes are checked before any polyline is added, so a mismatch leaves the object
        // unchanged.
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

            // The array holds GeoLine indexes, one per polyline, not wall indexes.
            int index[] = new int[geoRegion.getPartCount()];
            for (int i = 0; i < geoRegion.getPartCount(); i++) {
                // 添加一个面
                index[i] = addParts(geoRegion.getPart(i), pointHeights.get(i), heights);
            }

            return index;
        }
    }

    public boolean removePart(int index) {
        // The index counts walls, so it is checked against the shape list.
        if (index > parts.size() - 1) {
            return false;
        }

        synchronized (this) {
            // The walls of a polyline are stored one after another, so the wall's index gives its
            // polyline, which is removed with all its walls.
            int polyline = 0;
            // first becomes the index of the first wall of the polyline that owns the given wall.
            int first = 0;
            // With polylines of 3 and 4 points (2 and 3 walls), index 3 gives first 2 and polyline
            // 1, after one step.
            while (first + pointHeights.get(polyline).size() - 1 <= index) {
                first += pointHeights.get(polyline).size() - 1;
                polyline++;
            }
            // Walls are removed from the last one down, so each removal leaves the lower indexes
            // still to be removed unchanged; with first 2 and 4 points, i runs 4, 3, 2.
            for (int i = first + pointHeights.get(polyline).size() - 2; i >= first; i--) {
                // 删除该面
                parts.get(i).clear();
                parts.remove(i);
                // 删除三维点
                partPoints3D.remove(i);
                // 删除二维点
                partPoints2D.remove(i);
                // Outline shapes exist only for walls drawn with an outline, so the index is
                // checked against that list's size.
                if (i < outLineShapes.size()) {
                    outLineShapes.get(i).clear();
                    outLineShapes.remove(i);
                }
            }
            // 删除高度
            pointHeights.remove(polyline);
            // The polyline's height entries and its GeoLine part go after all of its walls.
            partHeights.remove(polyline);
            geoLine.removePart(polyline);
        }
        return true;
    }

    /**
     * 清空该图形的所有数据及已绘制的图形(清除垂直面)
     */
    @Override
    public void clear() {
        // An empty GeoLine means nothing has been added, so it returns early.
        if (geoLine == null || geoLine.getPartCount() == 0) {
            return;
        }
        synchronized (this) {
            //删除所有面，释放内存
            geoLine.removePart(0);
            // Each wall shape and any outline shape at the same index are cleared before the lists
            // are emptied.
            for (int i = 0; i < parts.size(); i++) {
                // 清除Shape
                parts.get(i).clear();

                if (i < outLineShapes.size()) {
                    outLineShapes.get(i).clear();
                }
            }
            parts.clear();
            partPoints3D.clear();
            partPoints2D.clear();
            pointHeights.clear();
            partHeights.clear();
            // A new empty GeoLine replaces the old one, so every polyline is dropped at once.
            geoLine = new GeoLine();

            outLineShapes.clear();
        }
    }

    /**
     * Called by both constructors so the GeoLine and all lists this class owns exist before use.
     */
    private void initDefaults() {
        type = ARGeometryType.VERTICAL_REGION;
        geoLine = new GeoLine();
        pointHeights = new ArrayList<>();
        partHeights = new ArrayList<>();
        outLineShapes = new ArrayList<>();
    }

    /**
     * Builds a new shape of this object's material type that takes the template's parent element
     * and its material, shadow and radius settings.
     */
    private Shape createOutLineShape(BaseShape parent) {
        Shape outLinePart = new Shape(getMatType());
        outLinePart.setParentNode(parent.getParentElement());
        outLinePart.setMetallic(parent.getMetallic());
        outLinePart.setColor(parent.getColor());
        outLinePart.setReflectance(parent.getReflectance());
        outLinePart.setRoughness(parent.getRoughness());
        outLinePart.setTextureMap(parent.getTextureMap());
        outLinePart.setShadowCaster(parent.isShadowCaster());
        outLinePart.setShadowReceiver(parent.isShadowReceiver());
        outLinePart.setRadius(parent.getRadius());
        return outLinePart;
    }

    /**
     * Stores the polyline's heights, builds one wall per segment, and returns the polyline's
     * GeoLine index.
     */
    private int addPartInternal(Point2Ds pnt2ds, List<Point3D> pnt3Ds, List<Float> pointsHeight, float heights) {
        // 缓存点的高度
        this.pointHeights.add(pointsHeight);
        // 缓存面的高度
        this.partHeights.add(heights);

        // n points give n-1 walls; a single point gives none, but the polyline is still added to
        // the GeoLine.
        for (int i = 0; i < pnt3Ds.size() - 1; i++) {
            Point3D pnt3d = pnt3Ds.get(i);
            Point3D pnt3dNex = pnt3Ds.get(i + 1);
            // Top corners are the segment ends raised by the height; for example, (0, 0, 0) with
            // height 2 gives (0, 0, 2).
            Point3D pnt3dTop = new Point3D(pnt3d.x, pnt3d.y, pnt3d.z + heights);
            Point3D pnt3dNexTop = new Point3D(pnt3dNex.x, pnt3dNex.y, pnt3dNex.z + heights);

            if (outLine != null) {
                // The template is attached to this object's parent element before its settings are
                // copied.
                outLine.setParentNode(getParentElement());
                try {
                    Shape outLinePart = createOutLineShape(outLine);

                    //垂直线
                    outLinePart.drawLine(pnt3d, new Point3D(pnt3d.x, pnt3d.y, pnt3d.z + heights));
                    // 底面线
                    outLinePart.drawLine(pnt3d, pnt3dNex);

                    //顶面线
                    outLinePart.drawLine(pnt3dTop, pnt3dNexTop);

                    outLineShapes.add(outLinePart);
                } catch (NullPointerException e) {
                    // A missing parent element on the outline surfaces here as this message.
                    throw new NullPointerException("Not setParentNode in outLine.");
                }
            }

            //构造shape
            Shape shape = createPartShape();
            // The strip order (bottom, next bottom, top, next top) makes two triangles covering
            // the quad.
            if (renderInnerShape) {
                shape.drawPolygon(BaseShape.Mode.TRIANGLE_STRIP, Arrays.asList(pnt3d, pnt3dNex, pnt3dTop, pnt3dNexTop));
            }
            // The shape is added even when nothing is drawn, so wall indexes match the point
            // lists.
            parts.add(shape);

            // Corners are stored in perimeter order (bottom, next bottom, next top, top) for the
            // area and center calculations.
            partPoints3D.add(Arrays.asList(pnt3d, pnt3dNex, pnt3dNexTop, pnt3dTop));

            // Each wall keeps only its segment's two 2D end points.
            Point2Ds pnt2dsTmp = new Point2Ds();
            pnt2dsTmp.add(pnt2ds.getItem(i));
            pnt2dsTmp.add(pnt2ds.getItem(i + 1));
            partPoints2D.add(pnt2dsTmp);
        }

        // The full polyline goes into the GeoLine as one part.
        return geoLine.addPart(pnt2ds);
    }

    /**
     * 获取垂直面区域
     *
     * @return 底边二维线
     */
    public GeoLine getGeoLine() {
        return geoLine;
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
     * 获取边线
     *
     * @return 被添加的线，形式为BaseShape
     */
    public BaseShape getOutLine() {
        return outLine;
    }

    /**
     * 设置边线
     *
     * @param outLine 要素几何形状设置为BaseShape
     */
    public void setOutLine(BaseShape outLine) {
        synchronized (this) {
            this.outLine = outLine;
        }
    }

    /**
     * 获取Part的面积 单位平方米
     *
     * @param index 下标
     * @return 面积
     */
    public float getPartArea(int index) {
        List<Point3D> topPnt3ds = new ArrayList<>();
        topPnt3ds.addAll(partPoints3D.get(index));
        // The first corner is appended to close the ring; for example, four corners become five
        // points with the first repeated.
        topPnt3ds.add(topPnt3ds.get(0));// 闭合点
        return ConvertTool.getArea(topPnt3ds);
    }

    /**
     * 获取Part在三维空间内中心点
     *
     * @param index 下标
     * @return 三维中心点
     */
    public Point3D getPartCenterPoint(int index) {
        // The center is computed from the wall's four stored corners.
        return PresetUtils.getCenterPoint(partPoints3D.get(index));
    }

    public void setRenderInnerShape(boolean renderInnerShape) {
        // Read only in addPartInternal, so it affects walls added afterwards and not walls already
        // drawn.
        this.renderInnerShape = renderInnerShape;
    }
}
