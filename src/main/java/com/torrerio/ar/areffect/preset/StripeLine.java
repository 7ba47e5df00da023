/*
 * Turns endpoint coordinates into a stripe mesh through Shape's drawPolygon. Two endpoints become
 * an outline from PolygonUtils drawn as a triangle fan. A point list becomes an outline from
 * PresetUtils, using the stripe radius and segment count, drawn as a triangle strip. When
 * extension is on, the two-point path first pushes each endpoint outward along the line by
 * stripeWidth, editing the caller's Point3D objects in place.
 */
package com.torrerio.ar.areffect.preset;

import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.exception.ShapeException;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建平面网面，即一条一定粗细的条纹线
 */
public class StripeLine extends Shape {

    /**
     * Points of the last draw call; in the two-point form these are the caller's objects, so they
     * show any extension applied.
     */
    private List<Point3D> linePoints;

    /**
     * 条带线是否延长超出端点
     */
    private boolean extension = false;

    /**
     * 圆柱体条带线的分段数
     */
    private int segmentCount = 48;

    /**
     * 圆柱体条带线的半径
     */
    private float stripeRadius = 0.0F;

    public StripeLine(BaseShape.MatType type) {
        super(type);
    }

    /**
     * 用两个端点的坐标去绘制一条条带状的直线
     * @param endPoint1 第一个点
     * @param endPoint2 第二个点
     * @param stripeWidth 条纹线的宽度
     */
    public void drawStripeLine(Point3D endPoint1, Point3D endPoint2, float stripeWidth) {
        // A new list is built on each call, but it holds the caller's Point3D objects, so the
        // in-place extension below also shows in getStripeLinePoints().
        this.linePoints = new ArrayList<>();
        this.linePoints.add(endPoint1);
        this.linePoints.add(endPoint2);
        // 条纹线的轮廓点，通过计算首尾两个端点，始末间距时候可延长得到
        List<Point3D> lineOutline = computeStripeOutline(endPoint1, endPoint2, stripeWidth);
        // 绘制真正的条纹
        drawPolygon(BaseShape.Mode.TRIANGLE_FAN, lineOutline);
    }

    /**
     * 通过若干个地理坐标点绘制一条平面网
     *
     * @param linePoints  坐标点集合
     * @param stripeWidth 条纹线的宽度
     */
    public void drawStripeLine(List<Point3D> linePoints, float stripeWidth) {
        // 少于两个点，认为不能绘制出一个网
        if (linePoints.size() < 2) {
            // An empty or one-point list ends here; a null list would already throw on size(). The
            // list itself is then kept by reference, not copied.
            throw new ShapeException("Less than 2 points.");
        }
        // 保存坐标点
        this.linePoints = linePoints;
        // 通过平面网的坐标点计算出折线网的轮廓
        List<Point3D> lineOutline = PresetUtils.genStripeLinePoints(this.linePoints, stripeWidth, stripeRadius, segmentCount);
        // 绘制网
        drawPolygon(BaseShape.Mode.TRIANGLE_STRIP, lineOutline);
    }

    public List<Point3D> getStripeLinePoints() {
        return linePoints;
    }

    public float getStripeLineRadius() {
        return stripeRadius;
    }

    /**
     * 设置当前网的半径，当半径为0的时候为平面网，半径大于0时，为圆柱体网
     *
     * @param stripeRadius 网的半径，单位m
     */
    public void setStripeLineRadius(float stripeRadius) {
        // No range check. The value reaches PresetUtils only in the list form of drawStripeLine;
        // the two-point form ignores it.
        this.stripeRadius = stripeRadius;
    }

    public boolean isExtension() {
        return extension;
    }

    /**
     * 设置当前网是否延长
     *
     * @param extension true为延长，false为不延长
     */
    public void setExtension(boolean extension) {
        // Read only by extendEndpoints, so it affects the two-point form alone.
        this.extension = extension;
    }

    /**
     * 计算出一条条纹线的轮廓点
     * @param endPoint1 条纹线起点
     * @param endPoint2 条纹线终点
     * @param stripeWidth 条纹线宽度
     * @return 条纹线轮廓点集合
     */
    private List<Point3D> computeStripeOutline(Point3D endPoint1, Point3D endPoint2, float stripeWidth) {
        // 根据配置项对条纹线端点进行处理
        extendEndpoints(endPoint1, endPoint2, stripeWidth);
        // 通过首尾点算出条纹线的轮廓点
        return PolygonUtils.getVerticalPoints(endPoint1, endPoint2, stripeWidth);
    }

    /**
     * 根据条件来延长条纹线两个端点
     * @param endPoint1 第一个点
     * @param endPoint2 第二个点
     * @param stripeWidth 真正的条纹线宽度
     */
    private void extendEndpoints(Point3D endPoint1, Point3D endPoint2, float stripeWidth) {
        // 若配置项要求延长的话，则对端点进行延长操作
        if (extension) {
            // Vertical and horizontal lines are handled without trigonometry, and each endpoint
            // moves away from the other. If the points coincide, this branch also runs: point 1
            // moves up and point 2 moves down by stripeWidth.
            if (endPoint1.x == endPoint2.x) {
                // 处理角度为90°和270°的情况
                if (endPoint1.y < endPoint2.y) {
                    endPoint1.y -= stripeWidth;
                    endPoint2.y += stripeWidth;
                } else {
                    endPoint1.y += stripeWidth;
                    endPoint2.y -= stripeWidth;
                }
            } else if (endPoint1.y == endPoint2.y) {
                // 处理角度为0°和180°的情况
                if (endPoint1.x < endPoint2.x) {
                    endPoint1.x -= stripeWidth;
                    endPoint2.x += stripeWidth;
                } else {
                    endPoint1.x += stripeWidth;
                    endPoint2.x -= stripeWidth;
                }
            } else {
                // 求出当前条纹线角度，只需要当前条纹线起点和终点即可。
                double angle = Math.atan2(endPoint2.y - endPoint1.y, endPoint2.x - endPoint1.x);
                // 计算延长量在x和y轴方向的分量
                float xVector = (float) Math.cos(angle) * stripeWidth;
                // Unit direction times stripeWidth: from (0, 0) to (3, 4) with width 1 this gives
                // (0.6, 0.8), so the points become (-0.6, -0.8) and (3.6, 4.8).
                float yVector = (float) Math.sin(angle) * stripeWidth;
                // 沿条纹线方向将起点向后、终点向前各延长stripeWidth
                endPoint1.x -= xVector;
                endPoint1.y -= yVector;
                // Only x and y change; z is left as given.
                endPoint2.x += xVector;
                endPoint2.y += yVector;
            }
        }
    }

}
