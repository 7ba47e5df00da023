/*
 * Draws each added part as a dashed line. Every pair of consecutive vertices is cut into solid
 * dashes of solidLineLength separated by gaps of dottedLineLength, and all dashes of a part are
 * drawn into one shape. The bookkeeping of 2D points, 3D points and heights follows ARGeoLine, so
 * the returned part index comes from the same GeoLine.
 */
package com.torrerio.ar.areffect.preset;

import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.ConvertTool;
import com.torrerio.ar.areffect.PointConvertTool;
import com.torrerio.data.GeoLine;
import com.torrerio.data.Point2Ds;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于在三维视图中显示一系列虚线连线的高级几何对象。
 * <p>
 * 集合空间位置多点，支持多个段。
 */
public class ARGeoDottedLine extends ARGeoLine {

    /**
     * 虚线中每一个实线的长度
     */
    private float solidLineLength = 0.2F;
    /**
     * 虚线中镂空的长度
     */
    private float dottedLineLength = 0.05F;
    /**
     * 虚线段点集合
     */
    private List<DashSegment> dashes;

    public ARGeoDottedLine() {
        super();
    }

    public ARGeoDottedLine(BaseShape.MatType matType) {
        super(matType);
    }

    @Override
    protected void init() {
        // dashes has to be created here rather than in a field initializer, because subclass
        // initializers run only after the superclass constructor, which calls init(), has
        // returned.
        type = ARGeometryType.DOTTED_LINE;
        //实例化参数
        heightsList = new ArrayList<>();
        dashes = new ArrayList<>();
    }

    @Override
    protected int addArObj(Point2Ds point2Ds, List<Point3D> arPoint, List<Float> heights) {
        if (geoLine == null)
            geoLine = new GeoLine();

        heightsList.add(heights);
        partPoints3D.add(arPoint);
        partPoints2D.add(point2Ds);
        //处理点集合，应用于绘制虚线的算法
        dashes.clear();
        addSegments(arPoint);
        //由多个实线段绘制出虚线
        Shape defaultStyle = createPartShape();
        // Each dash becomes one drawLine call on the same shape, so a part with many dashes is
        // still a single entry in parts and is removed as a unit.
        for (int i = 0; i < dashes.size(); i++) {
            DashSegment dash = dashes.get(i);
            List<Point3D> list = new ArrayList<>();
            for (int j = 0; j < dash.getPointCount(); j++) {
                list.add(PointConvertTool.convertToPoint3D(dash.getPoint(j)));
            }
            defaultStyle.drawLine(list);
        }
        parts.add(defaultStyle);
        List<Float> distances = new ArrayList<>();
        for (int i = 1; i < arPoint.size(); i++) {
            distances.add(ConvertTool.getDistance(arPoint.get(i - 1), arPoint.get(i)));
        }
        return geoLine.addPart(point2Ds);
    }

    @Override
    public void clear() {
        dashes.clear();
        super.clear();
    }

    /**
     * 获取虚线中每一个实线的长度
     *
     * @return 虚线中每一个实线的长度
     */
    public float getSolidLineLength() {
        return solidLineLength;
    }

    /**
     * 设置虚线中每一个实线的长度，默认为 0.2F
     *
     * @param solidLineLength 虚线中每一个实线的长度
     */
    public void setSolidLineLength(float solidLineLength) {
        this.solidLineLength = solidLineLength;
    }

    /**
     * 获取虚线中镂空的长度
     *
     * @return 虚线中镂空的长度
     */
    public float getDottedLineLength() {
        return dottedLineLength;
    }

    /**
     * 设置虚线中镂空的长度，默认为 0.05F
     *
     * @param dottedLineLength 虚线中镂空的长度
     */
    public void setDottedLineLength(float dottedLineLength) {
        this.dottedLineLength = dottedLineLength;
    }

    /**
     * 处理两个点之间的连接线的虚线算法入口方法
     *
     * @param arPoint 点的 ar 点集合
     */
    private void addSegments(List<Point3D> arPoint) {
        List<Vector3> positions = new ArrayList<>();
        for (Point3D arPosition : arPoint) {
            positions.add(PointConvertTool.convertToVector3(arPosition));
        }
        splitIntoDashes(positions);
    }

    /**
     * 遍历两点之间的虚线片段集合
     *
     * @param positions 点集合列表
     */
    private void splitIntoDashes(List<Vector3> positions) {
        // Fewer than two vertices produce no dashes, which leaves an empty shape for the part.
        if (positions.size() < 2) {
            return;
        }
        for (int i = 0; i < positions.size() - 1; ++i) {
            List<DashSegment> dashes = buildDashes(positions.get(i), positions.get(i + 1));
            this.dashes.addAll(dashes);
        }
    }

    /**
     * 递归两点之间实虚线的生成，以左侧作为起点生成虚线
     *
     * @param startPosition 虚线的起点
     * @param endPosition   虚线终点，用于判断是否还需要生成实线
     * @return 虚线的实线段集合。
     */
    private List<DashSegment> buildDashes(Vector3 startPosition, Vector3 endPosition) {
        List<DashSegment> dashes = new ArrayList<>();

        // offset points from end to start, so subtracting its scaled unit vector from start moves
        // toward end.
        Vector3 offset = Vector3.subtract(startPosition, endPosition);

        // Check that we even need to *start* a dash.
        if (offset.length() < solidLineLength) {
            // A distance shorter than one dash is drawn solid from start to end, and this also
            // ends the recursion.
            DashSegment segment = new DashSegment();
            segment.addPoint(startPosition);
            segment.addPoint(endPosition);
            dashes.add(segment);
            return dashes;
        }

        // Example with the defaults and a 0.6 segment: dashes [0, 0.2] and [0.25, 0.45] are drawn;
        // from 0.5 only 0.1 remains, less than 0.2, so the last dash is [0.5, 0.6].
        DashSegment segment = new DashSegment();
        segment.addPoint(startPosition);
        Vector3 dashEnd = Vector3.subtract(startPosition, offset.normalized().scaled(this.solidLineLength));
        segment.addPoint(dashEnd);
        dashes.add(segment);

        // Start a fresh solid segment after the gap.
        Vector3 fresh = Vector3.subtract(
            startPosition, offset.normalized().scaled(this.solidLineLength + this.dottedLineLength));

        // Continue only if the next dash still starts before the end point.
        if (Vector3.subtract(dashEnd, endPosition).length() > Vector3.subtract(dashEnd, fresh).length()) {
            // Each call starts solidLineLength + dottedLineLength further along, so recursion
            // depth grows with segment length divided by that sum. When the check fails, the
            // segment ends with an undrawn tail no longer than one gap.
            dashes.addAll(buildDashes(fresh, endPosition));
        }

        return dashes;
    }

    /**
     * 为了简化绘制虚线而设置的点位管理机制
     */
    class DashSegment {
        /**
         * 实线段的点集合
         */
        List<Vector3> points = new ArrayList<>();

        public DashSegment() {
        }

        /**
         * Segments built by buildDashes always get exactly two points: the dash start, then its
         * end.
         */
        public void addPoint(Vector3 vector3) {
            points.add(vector3);
        }

        public Vector3 getPoint(int index) {
            return points.get(index);
        }

        public int getPointCount() {
            return points.size();
        }
    }

}
