/*
 * Builds 3D shapes from BaseShape's drawing primitives. It converts Vector and Point3D inputs to
 * Sceneform Vector3 and generates vertex lists for prisms, tori, half-tori and regular polygons,
 * which it hands to drawPolygon as triangle strips or fans. Lines and cylinders go through the
 * drawLineBy* helpers, and the cylinder variants set the radius first. Horizontal polygons are
 * stripped of collinear middle points before drawing. Too few points or sides raise
 * ShapeException.
 */
package com.torrerio.ar.areffect.preset;

import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.PointConvertTool;
import com.torrerio.ar.areffect.Vector;
import com.torrerio.ar.areffect.exception.ShapeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 实现各类形状的绘制
 */
public class Shape extends BaseShape {

    public Shape(MatType matType) {
        super(matType);
    }

    /**
     * 绘制立体多边形
     * @param mode 绘制模式
     * @param points 点坐标列表
     */
    @Override
    public void drawPolygon(Mode mode, List<Point3D> points) {
        super.drawPolygon(mode, points);
    }

    /**
     * 绘制水平的多边形
     * @param points 点集合
     */
    @Override
    public void drawHorizontalPolygon(List<Point3D> points) {
        // The list is copied so that removeAll below never changes the caller's list.
        List<Point3D> tmpList = new ArrayList<>();
        tmpList.addAll(points);

        List<Point3D> lastList = new ArrayList<>();
        int count = tmpList.size();
        // Each triple (p1, p2, p3) is tested for collinearity in x/y by comparing cross products
        // with exact float equality. For (0,0), (1,1), (2,2): k1 = (1-2)(0-1) = 1 and k2 =
        // (0-1)(1-2) = 1, so (1,1) is marked. Triples that wrap from the last point to the first
        // are not tested.
        for (int i = 0; i < count; i++) {
            if (i < count - 2) {
                Point3D p1 = tmpList.get(i);
                Point3D p2 = tmpList.get(i + 1);
                Point3D p3 = tmpList.get(i + 2);
                float k1 = (p2.x - p3.x) * (p1.y - p2.y);
                float k2 = (p1.x - p2.x) * (p2.y - p3.y);
                if (k1 == k2) {
                    lastList.add(p2);
                }
            }
        }
        // Marked points are removed after the scan, so removals do not shift the indices the loop
        // reads.
        tmpList.removeAll(lastList);
        super.drawHorizontalPolygon(tmpList);
    }

    /**
     * 绘制立方体
     * @param cornerVertex 世界坐标系下的立方体一个顶点的坐标
     * @param oppositeCornerVertex 世界坐标系下的立方体相对应的另外一个点的坐标
     */
    public void drawCube(Vector cornerVertex, Vector oppositeCornerVertex) {
        Vector3 corner = PointConvertTool.convertToVector3(cornerVertex);
        Vector3 oppositeCornerVertex_v3 = PointConvertTool.convertToVector3(oppositeCornerVertex);
        // Both corners are converted to Vector3 and handed to makeCube with this shape's context.
        makeCube(getContext(), oppositeCornerVertex_v3, corner);
    }

    public void drawCubeOutline(Vector cornerVertex, Vector oppositeCornerVertex) {
        Vector3 corner = PointConvertTool.convertToVector3(cornerVertex);
        Vector3 oppositeCornerVertex_v3 = PointConvertTool.convertToVector3(oppositeCornerVertex);
        // The outline vertex list from BaseShape is drawn as connected line segments by drawLine2.
        List<Vector3> outLineVertexList = getCubeOutLinePointList(corner, oppositeCornerVertex_v3);
        drawLine2(outLineVertexList);
    }

    /**
     * 绘制球体
     * @param centerVertex 中心点坐标
     * @param radius 半径（单位：m）
     */
    public void drawSphere(Vector centerVertex, float radius) {
        Vector3 corner = PointConvertTool.convertToVector3(centerVertex);
        // The radius is in meters and centers the sphere on the converted point.
        makeSphere(getContext(), radius, corner);
    }

    /**
     * 绘制球体
     * @param radius 半径（单位：m）
     */
    public void drawSphere(float radius) {
        // This variant always centers the sphere at the origin.
        Vector3 corner = new Vector3(0, 0, 0);
        makeSphere(getContext(), radius, corner);
    }

    /**
     * 绘制棱柱
     */
    public void drawPrism(List<Point3D> ver_list_fir, List<Point3D> ver_list_sec) {
        // The two lists are paired by index, so ver_list_sec needs at least as many points as
        // ver_list_fir, and an empty first list fails at get(0). A triangle gives 3 pairs plus 1
        // closing pair, which is 8 strip vertices and 6 triangles, two per side face.
        List<Point3D> sideVertices = new ArrayList<>();
        for (int i = 0; i < ver_list_fir.size(); i++) {
            sideVertices.add(ver_list_fir.get(i));
            sideVertices.add(ver_list_sec.get(i));
        }
        // The strip closes on the first pair, so the side from the last vertex to the first is drawn.
        sideVertices.add(ver_list_fir.get(0));
        sideVertices.add(ver_list_sec.get(0));
        //底面和顶面多边形绘制
        drawHorizontalPolygon(ver_list_fir);
        drawHorizontalPolygon(ver_list_sec);
        drawPolygon(Mode.TRIANGLE_STRIP, sideVertices);
    }


    /**
     * 圆柱体绘制
     * @param startVertex Vector起始点坐标（用于世界坐标系下的2点）
     * @param radius 圆柱体半径（必须大于0）
     */
    public void drawCylinder(Vector startVertex, float radius) {
        // The radius is set before the line is drawn, which turns the line into a cylinder of that
        // radius.
        setRadius(radius);
        drawLineByVector(startVertex);
    }

    /**
     * 圆柱体绘制
     * @param start 起点坐标
     * @param end 终点坐标
     * @param radius 圆柱体半径（必须大于0）
     */
    public void drawCylinder(Point3D start, Point3D end, float radius) {
        setRadius(radius);
        drawLineByTwoPoints(start, end);
    }

    /**
     * 圆柱体绘制
     * @param start
     * @param end
     * @param radius 圆柱体半径（必须大于0）
     */
    @Deprecated
    public void drawCylinder(Vector3 start, Vector3 end, float radius) {
        setRadius(radius);
        drawLineByParameter(start, end);
    }

    /**
     * 线绘制
     * @param startVertex Vector起始点坐标（用于世界坐标系下的2点）
     */
    public void drawLine(Vector startVertex) {
        drawLineByVector(startVertex);
    }

    /**
     * 线绘制
     * @param start 起点坐标
     * @param end 终点坐标
     */
    public void drawLine(Point3D start, Point3D end) {
        drawLineByTwoPoints(start, end);
    }
    /**
     * 线绘制
     * @param points 点坐标数组
     */
    public void drawLine(List<Point3D> points) {
        // n points give n - 1 separate segments, and the path is not closed back to the first
        // point.
        if (points.size() < 2) {
            throw new ShapeException("Less than 2 points.");
        }
        for (int i = 0; i < points.size() - 1; i++) {
            drawLine(points.get(i), points.get(i + 1));
        }
    }


    /**
     * 绘制同轴圆环
     * @param majorRadius 大圆半径
     * @param minorRadius 小圆半径
     * @param sides 边数（需大于2）
     */
    public void drawTorus(float majorRadius, float minorRadius, int sides) {
        if (sides < 3) {
            throw new ShapeException("Less than 3 sides");
        }

        // Both circles come from the same generator with the same side count, so index i on each
        // lies at the same angle and pairing them by index forms the ring's quads.
        List<Point3D> majorPoints = genCirclePoints(majorRadius, sides);
        List<Point3D> minorPoints = genCirclePoints(minorRadius, sides);

        List<Point3D> sideVertices = new ArrayList<>();
        for (int i = 0; i < sides; i++) {
            sideVertices.add(majorPoints.get(i));
            sideVertices.add(minorPoints.get(i));
        }
        // Repeating the first pair closes the ring. With sides = 4 the strip has 10 vertices and 8
        // triangles.
        sideVertices.add(majorPoints.get(0));
        sideVertices.add(minorPoints.get(0));

        drawPolygon(Mode.TRIANGLE_STRIP, sideVertices);
    }

    /**
     * 绘制半圆环体（圆弧 + 线）
     * @param majorRadius 大圆半径
     * @param minorRadius 小圆半径
     * @param sides 边数
     */
    public void drawHalfTorus(float majorRadius, float minorRadius, int sides) {
        if (sides < 3) {
            throw new ShapeException("Less than 3 sides");
        }

        List<Point3D> majorPoints = genHalfCirclePoints(majorRadius, sides);
        List<Point3D> minorPoints = genHalfCirclePoints(minorRadius, sides);

        List<Point3D> sideVertices = new ArrayList<>();
        // This matches the sides/2 + 1 points that genHalfCirclePoints returns.
        int length = sides / 2 + 1;
        for (int i = 0; i < length; i++) {
            sideVertices.add(majorPoints.get(i));
            sideVertices.add(minorPoints.get(i));
        }

        // The final pair joins the strip back to the starting points, closing the shape across the
        // open side of the half circle.
        sideVertices.add(majorPoints.get(0));
        sideVertices.add(minorPoints.get(0));

        drawPolygon(Mode.TRIANGLE_STRIP, sideVertices);
    }

    /**
     * 绘制正多边形
     * @param radius 外接圆半径
     * @param sides 边数
     */
    public void drawRegularPolygon(float radius, int sides) {
        if (sides < 3) {
            throw new ShapeException("Less than 3 sides");
        }

        List<Point3D> points = genCirclePoints(radius, sides);
        // Appending the first point again lets the fan's last triangle reach back to it; the fan
        // pivots on the first circle vertex, which covers a convex polygon.
        points.add(points.get(0));

        drawPolygon(Mode.TRIANGLE_FAN, points);
    }

    protected List<Point3D> genHalfCirclePoints(float radius, int sides) {
        List<Point3D> points = new ArrayList<>();
        // Angles start at 90 degrees, with x = sin and y = cos. For sides = 4 the step is 90 and
        // the angles are 90, 180 and 270, giving (r,0), (0,-r) and (-r,0). An odd side count stops
        // short of 270: sides = 5 gives 90, 162 and 234.
        float increment = 360.0f / sides;

        int length = sides / 2;
        float angle = 90;
        for (int i = 0; i < length + 1; i++) {
            double radianAngle = Math.toRadians(angle + increment * i);//把角度换算成弧度
            float x = (float) (radius * Math.sin(radianAngle));
            float y = (float) (radius * Math.cos(radianAngle));
            points.add(new Point3D(x, y, 0));
        }
        return points;
    }

    @Override
    public void clear() {
        super.clear();
    }
}
