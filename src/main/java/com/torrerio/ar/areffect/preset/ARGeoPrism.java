/*
 * Extrudes polygon rings into prisms in the AR scene, one part per ring, each raised from its base
 * points by a part height. Both single-ring addPart overloads convert their input into the other
 * coordinate form (AR positions to longitude/latitude, or back through the parent's effect view)
 * and then call addPartInternal. addPartInternal appends to the per-part lists, draws the part,
 * and adds the ring to the GeoRegion, so index i names the same part in every list. The reDraw
 * methods copy these lists, call clear, and replay addPart, so a parent element must be set before
 * any add or redraw. When an outline template is set, each new part also gets its own outline
 * shape of spheres and lines.
 */
package com.torrerio.ar.areffect.preset;

import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.ConvertTool;
import com.torrerio.ar.areffect.EffectView;
import com.torrerio.ar.areffect.Location;
import com.torrerio.ar.areffect.Vector;
import com.torrerio.ar.areffect.exception.ShapeException;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.util.ArrayList;
import java.util.List;

/** 三维面 */
public class ARGeoPrism extends ARGeometry {
    /**
     * Holds the 2D ring of every part; the index it gives a new ring is what addPart returns, and
     * clear removes its rings one at a time from the front.
     */
    private GeoRegion geoRegion;
    /**
     * Scales getRadius() for the spheres at the top vertices, so with radius 0.1 the top spheres
     * get 0.125 while the base spheres stay at 0.1.
     */
    private float radiusScale = 1.25f;
    /**
     * One list of per-point heights per part, in part order; reDrawByGeoPoint replays them with
     * the cached 2D rings.
     */
    private List<List<Float>> pointHeights;
    /**
     * One extrusion height per part, added to each base point's z to get the top ring and used as
     * the multiplier in getPartVolume.
     */
    private List<Float> partHeights;
    /**
     * One entry per part: the part's outline, or null for a part added while outLine was null.
     */
    private List<Shape> outLineShapes;
    /**
     * Template whose material, shadow and radius settings are copied into each part's outline
     * shape; only parts added while it is non-null get an outline.
     */
    private BaseShape outLine;

    public ARGeoPrism() {
        initDefaults();
    }

    /**
     * 绘制必须有父节点才能进行渲染
     * ARGeoPrism对象未设置父节点时, 对象绘制的图形不显示在增强现实空间内.
     * 请先设置ARGeoPrism对象父节点, 才能进行渲染.
     * @param matType 材质类型
     */
    public ARGeoPrism(BaseShape.MatType matType) {
        super(matType);
        initDefaults();
    }

    /**
     * 增加一面，根据 SuperMap 三维点和高度构造
     *
     * @param points SuperMap三维点
     * @return 增加的Part索引
     */
    public int addPart(List<Point3D> points, float heights) {
        synchronized (this) {

            // The parent element is dereferenced directly, so with no parent this fails before any
            // list is changed.
            EffectView effectView = getParentElement().getArEffectView();
            List<Float> pointHeight = new ArrayList<>();
            Point2Ds pnt2ds = new Point2Ds();
            for (Point3D pnt3D : points) {
                // Each AR point's longitude and latitude go into the 2D ring, and its own z is
                // kept as that point's height, so both forms of the part are cached.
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
    public int addPart(Point2Ds pnt2ds, List<Float> pointsHeight, float heights) {
        // The size check runs before the lock is taken, so a mismatch throws with nothing changed.
        if (pnt2ds.getCount() != pointsHeight.size()) {
            throw new ShapeException("The parameter[List<Float>] is illegal.");
        }

        synchronized (this) {
            List<Point3D> pnt3Ds = new ArrayList<>();
            for (int i = 0; i < pnt2ds.getCount(); i++) {
                Point2D pnt2d = pnt2ds.getItem(i);
                // Each 2D point is paired with the height at the same index and converted to an AR
                // position through the parent's effect view.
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
    public int[] addPart(GeoRegion geoRegion, List<List<Float>> pointHeights, float heights) {
        // Every ring's size is checked against its height list before any ring is added, so one
        // bad ring leaves the object unchanged.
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
            // Each ring goes through the 2D addPart, so all rings share the one extrusion height,
            // and their indexes are returned in ring order.
            for (int i = 0; i < geoRegion.getPartCount(); i++) {
                // 添加一个面
                index[i] = addPart(geoRegion.getPart(i), pointHeights.get(i), heights);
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
            // The lists are copied before clear empties them; without the copies the loop below
            // would read empty lists.
            List<List<Point3D>> partPointsClone = new ArrayList<>();
            partPointsClone.addAll(partPoints3D);
            List<Float> heights = new ArrayList<>();
            heights.addAll(partHeights);

            clear();

            for (int i = 0; i < partPointsClone.size(); i++) {
                // Re-adding from 3D points recomputes each 2D ring from the current effect view
                // and takes each point's height from its z.
                addPart(partPointsClone.get(i), heights.get(i));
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
            // Point heights are copied as well, since clear empties pointHeights.
            pointHeightsClone.addAll(pointHeights);
            List<Float> heights = new ArrayList<>();
            heights.addAll(partHeights);

            clear();

            // 根据参数重新构造面
            for (int i = 0; i < partPointsClone.size(); i++) {
                addPart(partPointsClone.get(i), pointHeightsClone.get(i), heights.get(i));
            }
        }
    }

    /**
     * 重绘面，使用高度
     *
     * @param heights 需重绘的面的高度
     */
    public void reDrawByNewHeight(List<Float> heights) {
        // 无需重绘，未构造过面
        if (partPoints3D.size() == 0) {
            return;
        }
        // One height per part is required and checked before anything is cleared; for example, two
        // parts need a list of two heights.
        if (heights.size() != partPoints3D.size()) {
            throw new RuntimeException("parameter[List<Float>] was wrong");
        }

        synchronized (this) {
            List<List<Point3D>> clonePoints3D = new ArrayList<>();
            clonePoints3D.addAll(partPoints3D);
            clear();

            for (int i = 0; i < clonePoints3D.size(); i++) {
                // Only the extrusion height changes; the cached base points are reused as they
                // are.
                addPart(clonePoints3D.get(i), heights.get(i));
            }

        }
    }

    public boolean removePart(int index) {
        // An index past the last part returns false with nothing changed.
        if (index > parts.size() - 1) {
            return false;
        }

        // The same index is removed from every per-part list and from the GeoRegion, which keeps
        // all of them aligned.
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
            partHeights.remove(index);
            geoRegion.removePart(index);
            // Parts added while outLine was null hold null in the outline list.
            if (outLineShapes.get(index) != null) {
                outLineShapes.get(index).clear();
            }
            outLineShapes.remove(index);
        }
        return true;
    }

    /**
     * 清空该图形的所有数据及已绘制的图形(清除三维面)
     */
    @Override
    public void clear() {
        // With no rings in the GeoRegion nothing has been drawn, so there is nothing to release.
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
                // Outline shapes may exist for only some parts.
                if (outLineShapes.get(i) != null) {
                    outLineShapes.get(i).clear();
                }
            }

            // The outline list is emptied here; the height lists owned by this class are emptied
            // after the parent's clear.
            outLineShapes.clear();
            super.clear();
            pointHeights.clear();
            partHeights.clear();
        }
    }

    public BaseShape getOutLine() {
        return outLine;
    }

    public void setOutLine(BaseShape outLine) {
        synchronized (this) {
            this.outLine = outLine;
        }
    }

    /**
     * Called by both constructors so that every list this class owns starts empty and non-null,
     * which clear and removePart rely on.
     */
    private void initDefaults() {
        type = ARGeometryType.PRISM;
        geoRegion = new GeoRegion();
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
        // The parent is the outline's parent element. If the outline has no parent element this
        // throws NullPointerException, which addPartInternal rethrows with a message.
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
     * Fills all caches first, then draws the prism and its optional outline, and returns the index
     * the GeoRegion assigns to the ring.
     */
    private int addPartInternal(Point2Ds pnt2ds, List<Point3D> pnt3Ds, List<Float> pointsHeight, float heights) {
        // 缓存点的高度
        this.pointHeights.add(pointsHeight);
        // 缓存面的高度
        this.partHeights.add(heights);
        // 缓存三维点
        partPoints3D.add(pnt3Ds);
        // 缓存二维点
        partPoints2D.add(pnt2ds);

        // The top ring is each base point raised on z by the height; for example, base (1, 2, 0)
        // with height 3 gives top (1, 2, 3).
        List<Point3D> topPnt3Ds = new ArrayList<>();

        for (int i = 0; i < pnt3Ds.size(); i++) {
            Point3D pnt3d = pnt3Ds.get(i);
            // 记录顶部的点
            topPnt3Ds.add(new Point3D(pnt3d.x, pnt3d.y, pnt3d.z + heights));
        }

        //构造shape
        Shape shape = createPartShape();

        if (outLine != null) {
            // The template is attached to this object's parent element before its settings are
            // copied.
            outLine.setParentNode(getParentElement());
            Shape outLinePart = null;
            try {
                outLinePart = createOutLineShape(outLine);
            } catch (NullPointerException e) {
                throw new NullPointerException("Not setParentNode in outLine.");
            }

            // 构造侧面的轮廓点
            for (int i = 0; i < pnt3Ds.size(); i++) {
                // For n points, only the first n-1 get spheres and vertical edges; for example, 4
                // points give 3.
                if (i == pnt3Ds.size() - 1) {
                    break;
                }

                Point3D pnt3d = pnt3Ds.get(i);

                // 底面下方的点
                outLinePart.drawSphere(new Vector(pnt3d.x, pnt3d.y, pnt3d.z), getRadius());

                //垂直结点
                outLinePart.drawSphere(new Vector(pnt3d.x, pnt3d.y, pnt3d.z + heights), getRadius() * radiusScale);

                //垂直线
                outLinePart.drawLine(pnt3d, new Point3D(pnt3d.x, pnt3d.y, pnt3d.z + heights));
            }

            // The base ring is drawn as one polyline through all of its points, and the top ring
            // is drawn the same way next.
            outLinePart.drawLine(pnt3Ds);

            // 构造顶面的轮廓点
            outLinePart.drawLine(topPnt3Ds);

            outLineShapes.add(outLinePart);
        } else {
            // A null entry keeps the outline list the same length as the part list.
            outLineShapes.add(null);
        }

        // The filled prism is drawn from the base ring and the top ring.
        shape.drawPrism(pnt3Ds, topPnt3Ds);

        parts.add(shape);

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
     * 获取Part的体积
     *
     * @return 体积
     */
    public float getPartVolume(int index) {
        // Volume is the base area from ConvertTool.getArea times the extrusion height; for
        // example, area 4 and height 2.5 give 10.
        float area = ConvertTool.getArea(partPoints3D.get(index));
        float height = partHeights.get(index);
        return area * height;
    }

    /**
     * 获取Part在三维空间内中心点
     *
     * @return 三维中心点
     */
    public Point3D getPartCenterPoint(int index) {
        Point3D pnt3d = PresetUtils.getCenterPoint(partPoints3D.get(index));
        // The base center is raised by half the height so it sits mid-prism; for example, a center
        // at z 0 with height 3 ends at z 1.5.
        pnt3d.z += partHeights.get(index) / 2;
        return pnt3d;
    }
}
