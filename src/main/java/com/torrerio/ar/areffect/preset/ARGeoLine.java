/*
 * Polyline geometry with any number of parts. Each part is kept as AR-space points,
 * longitude/latitude points and per-point heights, plus a drawn shape and a part in a GeoLine.
 * Every addPart overload converts its input to the missing coordinate form through ConvertTool and
 * passes it to addArObj, which appends to all these stores at once, so one index addresses the
 * same part everywhere. The reDraw methods rebuild all parts from the stored AR or geographic
 * coordinates.
 */
package com.torrerio.ar.areffect.preset;

import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.ConvertTool;
import com.torrerio.ar.areffect.EffectView;
import com.torrerio.ar.areffect.Location;
import com.torrerio.ar.areffect.exception.ShapeException;
import com.torrerio.data.GeoLine;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于在三维视图中显示一系列的连线的高级几何对象。
 * <p>
 * 集合空间位置多点，支持多个段。
 */
public class ARGeoLine extends ARGeometry {

    /**
     * 线几何对象实体
     */
    protected GeoLine geoLine;
    /**
     * 局部三维高程列表
     */
    protected List<List<Float>> heightsList;

    /**
     * 是否使用发光条纹线
     */
    private boolean stripeEnabled = false;

    /**
     * 分段数
     */
    private int segmentCount = 48;
    /**
     * 条纹线的半径
     */
    private float stripeRadius = 0F;
    /**
     * 条纹线的宽度
     */
    private float stripeWidth = 0.05F;

    /**
     * init() runs after the superclass constructor; subclasses override it to set their own type
     * and lists.
     */
    public ARGeoLine() {
        super();
        init();
    }

    public ARGeoLine(BaseShape.MatType matType) {
        super(matType);
        init();
    }

    protected void init() {
        type = ARGeometryType.LINE;
        //实例化参数
        heightsList = new ArrayList<>();
    }

    /**
     * Appends to heightsList, partPoints3D, partPoints2D, parts and geoLine together. The returned
     * GeoLine part index matches the other stores while they all grow in step.
     */
    protected int addArObj(Point2Ds point2Ds, List<Point3D> arPoints, List<Float> heights) {
        if (geoLine == null)
            geoLine = new GeoLine();

        heightsList.add(heights);
        partPoints3D.add(arPoints);
        partPoints2D.add(point2Ds);
        //判断是否是发光条纹线模式，走特殊的绘图入口
        if (stripeEnabled) {
            // The stripe flag is read for each part, so parts added before and after useStripeLine
            // can be drawn differently.
            StripeLine stripeLine = initDefaults();
            stripeLine.setStripeLineRadius(stripeRadius);
            stripeLine.drawStripeLine(arPoints, stripeWidth);
            parts.add(stripeLine);
        } else {
            //绘制普通线
            Shape defaultStyle = createPartShape();
            defaultStyle.drawLine(arPoints);
            parts.add(defaultStyle);
        }
        return geoLine.addPart(point2Ds);
    }

    /**
     * 创建与当前样式一致的条纹线对象
     *
     * @return 条纹线对象
     */
    private StripeLine initDefaults() {
        // Copies this geometry's material settings so stripe parts match plain parts; the caller
        // sets the stripe radius afterward.
        StripeLine stripeLine = new StripeLine(getMatType());
        stripeLine.setParentNode(getParentElement());
        stripeLine.setMetallic(getMetallic());
        stripeLine.setColor(getColor());
        stripeLine.setReflectance(getReflectance());
        stripeLine.setRoughness(getRoughness());
        stripeLine.setTextureMap(getTextureMap());
        stripeLine.setShadowCaster(isShadowCaster());
        stripeLine.setShadowReceiver(isShadowReceiver());
        stripeLine.setRadius(getRadius());
        return stripeLine;
    }

    /**
     * 添加一个几何线对象片段。
     *
     * @param arPoint 要添加的一条片段。
     * @return 几何线对象片段在整个几何线对象中的索引。
     */
    public int addPart(List<Point3D> arPoint) {
        synchronized (this) {
            // Each AR position is converted through the parent view to a location whose longitude
            // and latitude form the 2D point, while its z becomes the height.
            EffectView view = getParentElement().getArEffectView();
            List<Float> heights = new ArrayList<>();
            Point2Ds point2Ds = new Point2Ds();
            for (Point3D position : arPoint) {
                Location geoLocation = ConvertTool.convertToLocation(view, position);
                point2Ds.add(new Point2D(geoLocation.getLongitude(), geoLocation.getLatitude()));
                heights.add(position.z);
            }
            return addArObj(point2Ds, arPoint, heights);
        }
    }

    /**
     * 添加一个几何线对象片段。
     *
     * @param point2Ds 要添加片段的二维点集合。
     * @param heights  要添加片段的局部高程点集合。
     * @return 几何线对象片段在整个几何线对象中的索引。
     */
    public int addPart(Point2Ds point2Ds, List<Float> heights) {
        synchronized (this) {
            // Point and height counts must match one to one; for example, 3 points with 2 heights
            // throws before anything is added.
            if (point2Ds.getCount() != heights.size()) {
                throw new ShapeException("The parameter[List<Float>] is illegal.");
            }
            List<Point3D> arPosition = new ArrayList<>();
            for (int i = 0; i < point2Ds.getCount(); i++) {
                Point2D point2D = point2Ds.getItem(i);
                Location arLocation = new Location(point2D.getX(), point2D.getY(), heights.get(i));
                arPosition.add(ConvertTool.convertToArPosition(getParentElement().getArEffectView(), arLocation));
            }
            return addArObj(point2Ds, arPosition, heights);
        }
    }

    /**
     * 批量添加几何线对象片段
     *
     * @param line    几何线对象
     * @param heights 每一个几何线片段的局部高程点集合。
     * @return 每一个片段在整个几何线对象中的索引
     */
    public int[] addPart(GeoLine line, List<List<Float>> heights) {
        // Every part is checked against its height list before the first one is added, so a
        // mismatch in any part adds none of them.
        if (line.getPartCount() != heights.size()) {
            throw new ShapeException("The parameter[List<Float>] is illegal.");
        }
        synchronized (this) {
            for (int i = 0; i < heights.size(); i++) {
                if (line.getPart(i).getCount() != heights.get(i).size()) {
                    throw new ShapeException("The parameter[List<List<Float>>] is illegal.");
                }
            }

            // Indexes are returned in the order of the parts of line.
            int[] indexes = new int[line.getPartCount()];
            for (int i = 0; i < line.getPartCount(); i++) {
                Point2Ds point2Ds = line.getPart(i);
                indexes[i] = addPart(point2Ds, heights.get(i));
            }
            return indexes;
        }
    }

    /**
     * 重新绘制几何线对象。
     * <p>
     * 适用于几何对象所在的容器的位移，旋转角度，缩放系数发生变化时的场景。
     */
    public void reDrawByArPoint() {
        if (partPoints3D.size() == 0) {
            return;
        }
        synchronized (this) {
            // The parts are copied out before clear() resets the part stores and are then re-added
            // from the copy. AR points are kept, and 2D points and heights are recomputed through
            // the current view.
            List<List<Point3D>> position = new ArrayList<>();
            position.addAll(partPoints3D);
            clear();
            for (List<Point3D> points : position) {
                addPart(points);
            }
        }
    }

    /**
     * 根据经纬度坐标重新设置几何线的位置。
     */
    public void reDrawByGeoPoint() {
        if (partPoints2D.size() == 0) {
            return;
        }
        synchronized (this) {
            // Here the geographic points and heights are kept and the AR positions are recomputed,
            // the reverse of reDrawByArPoint.
            List<Point2Ds> point2DsList = new ArrayList<>();
            point2DsList.addAll(partPoints2D);

            List<List<Float>> heightList = new ArrayList<>();
            heightList.addAll(heightsList);

            clear();
            for (int i = 0; i < point2DsList.size(); i++) {
                addPart(point2DsList.get(i), heightList.get(i));
            }
        }

    }

    /**
     * 通过索引删除几何线对象内部的子对象集合中的某一个。
     *
     * @param index 对应元素的索引。
     * @return 若返回为false则是因为索引越界。
     */
    public boolean removePart(int index) {
        // Only the upper bound is checked; a negative index reaches parts.get, which throws
        // IndexOutOfBoundsException.
        if (index > parts.size() - 1) {
            return false;
        }
        synchronized (this) {
            // The shape is cleared before it leaves the list, and the same index is removed from
            // all five stores so they stay aligned.
            parts.get(index).clear();
            parts.remove(index);
            partPoints3D.remove(index);
            partPoints2D.remove(index);
            heightsList.remove(index);
            geoLine.removePart(index);
        }
        return true;
    }


    @Override
    public void clear() {
        // With no GeoLine or no parts, nothing is cleared. Otherwise each shape is cleared and the
        // GeoLine is disposed and set to null, so the next addArObj creates a new one.
        if (geoLine == null || geoLine.getPartCount() == 0) {
            return;
        }

        synchronized (this) {
            for (int i = 0; i < parts.size(); i++) {
                parts.get(i).clear();
            }
            geoLine.dispose();
            geoLine = null;
            super.clear();
            heightsList.clear();
        }
    }

    /**
     * 获取对应的几何线对象实体。
     *
     * @return 几何线对象实体。
     */
    public GeoLine getGeoLine() {
        return geoLine;
    }

    /**
     * 获取指定索引位置的二维点串集合。
     *
     * @param partIndex 指定索引值。
     * @return 索引位置的二维点串。
     */
    @Override
    public Point2Ds getPartPoint2Ds(int partIndex) {
        return super.getPartPoint2Ds(partIndex);
    }

    /**
     * 获取指定索引的几何线片段总长度。
     *
     * @param partIndex 指定索引值。
     * @return 几何线片段总长度。
     */
    public float getPartLength(int partIndex) {
        // Sums the distances between consecutive AR points of the part; with fewer than two points
        // the result is 0.
        float length = 0;
        List<Point3D> points = partPoints3D.get(partIndex);
        if (points.size() < 2) {
            return 0;
        }
        for (int i = 1; i < points.size(); i++) {
            length += ConvertTool.getDistance(points.get(i - 1), points.get(i));
        }
        return length;
    }

    /**
     * 获取指定索引下其中的一段几何线的线段的长度。
     *
     * @param partIndex    指定几何片段的索引值。
     * @param segmentIndex 几何线段的索引值。（索引指向的是一段线段的起始点，既起始点 P ，则指向的是 P+1点 为止范围的几何线段）
     * @return 指定的线段的长度。
     */
    public float getPartLength(int partIndex, int segmentIndex) {
        // Valid segmentIndex values run from 0 to the point count minus 2; a larger value makes
        // points.get throw.
        float length;
        List<Point3D> points = partPoints3D.get(partIndex);
        Point3D next = points.get(segmentIndex + 1);
        Point3D current = points.get(segmentIndex);
        length = ConvertTool.getDistance(current, next);
        return length;
    }

    /**
     * 获取指定索引位置的几何线对象的中心点。
     *
     * @param partIndex 指定索引值。
     * @return 对应的几何线片段的中心点。
     */
    public Point3D getPartCenterPoint(int partIndex) {
        List<Point3D> points3D = partPoints3D.get(partIndex);
        return PresetUtils.getCenterPoint(points3D);
    }

    /**
     * 获取指定索引位置其中的一段几何线的线段的中心点。
     *
     * @param partIndex    指定几何片段的索引值。
     * @param segmentIndex 几何线段的索引值。（索引指向的是一段线段的起始点，既起始点 P ，则指向的是 P+1点 为止范围的几何线段）
     * @return 对应的几何线片段其中的某一段线段的中心点。
     */
    public Point3D getPartCenterPoint(int partIndex, int segmentIndex) {
        // Takes the midpoint of vertices segmentIndex and segmentIndex + 1 component by component;
        // for example, (0,0,0) and (2,4,6) give (1,2,3).
        List<Point3D> parts = partPoints3D.get(partIndex);
        Point3D next = parts.get(segmentIndex);
        Point3D current = parts.get(segmentIndex + 1);
        return new Point3D(
            (next.x + current.x) / 2,
            (next.y + current.y) / 2,
            (next.z + current.z) / 2
        );
    }

    /**
     * 开启发光条纹线
     *
     * @param useDottedLine true 时开启发光条纹线
     */
    public void useStripeLine(boolean useDottedLine) {
        // Affects only parts added afterward, since addArObj reads the flag each time.
        stripeEnabled = useDottedLine;
    }

    /**
     * 获取条纹线的半径
     *
     * @return 条纹线的半径值
     */
    public float getStripeLineRadius() {
        return stripeRadius;
    }

    /**
     * 设置条纹线的半径
     *
     * @param radius 条纹线的半径值
     */
    public void setStripeLineRadius(float radius) {
        stripeRadius = radius;
    }

    /**
     * 获取条纹线的宽度
     *
     * @return 条纹线的宽度
     */
    public float getStripeLineWidth() {
        return stripeWidth;
    }

    /**
     * 设置条纹线的宽度
     *
     * @param stripeWidth 条纹线的宽度
     */
    public void setStripeLineWidth(float stripeWidth) {
        this.stripeWidth = stripeWidth;
    }

}
