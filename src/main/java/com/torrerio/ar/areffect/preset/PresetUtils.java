/*
 * Geometry helpers for placing effects, built on Sceneform's Vector3 and Quaternion with private
 * converters to and from Point3D. Both intersection methods share lineParameter, which uses the
 * plane through the first three points of a list. correctHitPoint accepts any parameter, while
 * getPointByScreenRayTest keeps only hits ahead of the ray's origin. The tolerant isInPolygon
 * checks distance to that plane, then defers to PolygonUtils, then falls back to distance from
 * each edge. The camera-based methods read the camera from the EffectView's scene.
 */
package com.torrerio.ar.areffect.preset;

import com.google.are.sceneform.Camera;
import com.google.are.sceneform.collision.Ray;
import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.EffectView;
import com.torrerio.ar.areffect.PointConvertTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 预设几何工具：按间距取点、条纹线轮廓、射线与平面求交、面的朝向、中心点、相机方位角、带容差的点在多边形内判断
 */
public class PresetUtils {

    /**
     * 从起点到终点按间距均匀取点（含两端），相邻点间距不超过 spacing。返回可追加的列表。
     */
    public static List<Point3D> genNewPointsBySpacingDistance(Point3D start, Point3D end, float spacing) {
        Vector3 from = toVector(start);
        Vector3 delta = Vector3.subtract(toVector(end), from);
        // count is the number of segments. For a length of 2.5 and spacing 1, ceil gives 3, so
        // there are 4 points at t = 0, 1/3, 2/3 and 1, each about 0.83 apart. Zero or negative
        // spacing, or start equal to end, gives one segment and just the two endpoints.
        int count = spacing > 0 ? Math.max(1, (int) Math.ceil(delta.length() / spacing)) : 1;
        List<Point3D> points = new ArrayList<>();
        for (int i = 0; i <= count; i++) {
            // Float division of i by count makes the last point land on end.
            points.add(toPoint(Vector3.add(from, delta.scaled((float) i / count))));
        }
        return points;
    }

    /**
     * 条纹线的三角带顶点：radius 为 0 时是宽 width 的平面带（每个顶点左右各一点），大于 0 时是 segmentCount 条边的管。
     */
    public static List<Point3D> genStripeLinePoints(List<Point3D> line, float width, float radius, int segmentCount) {
        List<Point3D> strip = new ArrayList<>();
        for (int i = 0; i < line.size(); i++) {
            Vector3 p = toVector(line.get(i));
            // The direction runs from the previous point to the next, clamped at each end to the
            // one neighbouring segment, so inner points follow the chord across both segments.
            Vector3 direction = Vector3.subtract(toVector(line.get(Math.min(i + 1, line.size() - 1))),
                    toVector(line.get(Math.max(i - 1, 0)))).normalized();
            if (radius <= 0) {
                // The side across the line in the x-y plane.
                Vector3 side = new Vector3(-direction.y, direction.x, 0).normalized().scaled(width / 2);
                strip.add(toPoint(Vector3.add(p, side)));
                strip.add(toPoint(Vector3.subtract(p, side)));
            } else if (i + 1 < line.size()) {
                Vector3 next = toVector(line.get(i + 1));
                Vector3 axis = Vector3.subtract(next, p).normalized();
                // u is perpendicular to the segment; the helper axis switches from z to x when the
                // segment runs close to z, so the cross product does not vanish.
                Vector3 u = Vector3.cross(axis, Math.abs(axis.z) < 0.9f ? new Vector3(0, 0, 1) : new Vector3(1, 0, 0)).normalized();
                Vector3 v = Vector3.cross(axis, u);
                // k runs to segmentCount inclusive, so the ring closes by repeating angle 0 at 2π.
                // Each step adds the point on the ring at p and the matching one at next, giving
                // 2(segmentCount + 1) points per segment.
                for (int k = 0; k <= segmentCount; k++) {
                    double angle = 2 * Math.PI * k / segmentCount;
                    Vector3 offset = Vector3.add(u.scaled((float) Math.cos(angle) * radius), v.scaled((float) Math.sin(angle) * radius));
                    strip.add(toPoint(Vector3.add(p, offset)));
                    strip.add(toPoint(Vector3.add(next, offset)));
                }
            }
        }
        return strip;
    }

    /**
     * 过 a、b 两点的直线与过 plane 前三个点的平面的交点（直线，不分先后）；直线与平面平行时返回 null。
     */
    public static Point3D correctHitPoint(Point3D a, Point3D b, List<Point3D> plane) {
        float t = lineParameter(toVector(a), toVector(b), plane);
        if (Float.isNaN(t)) {
            return null;
        }
        // Interpolating from a towards b by t gives the hit point; t = 0.5 is the midpoint.
        return toPoint(Vector3.lerp(toVector(a), toVector(b), t));
    }

    /**
     * 过三点的面的朝向：-Z 沿面的法线，Y 尽量朝上。
     */
    public static Quaternion getQuaternionByPoint3Ds(Point3D p0, Point3D p1, Point3D p2) {
        Vector3 a = PointConvertTool.convertToVector3(p0);
        // The normal is (p1 - p0) × (p2 - p0), so swapping p1 and p2 flips the face; for p0 at the
        // origin, p1 (1,0,0) and p2 (0,1,0) it is (0,0,1).
        Vector3 normal = Vector3.cross(Vector3.subtract(PointConvertTool.convertToVector3(p1), a),
                Vector3.subtract(PointConvertTool.convertToVector3(p2), a));
        // When the normal is vertical, world up would be parallel to it and leave the roll
        // undefined, so the p0→p1 edge serves as up instead.
        Vector3 up = Vector3.cross(normal.normalized(), Vector3.up()).length() < 1e-6f
                ? Vector3.subtract(PointConvertTool.convertToVector3(p1), a) : Vector3.up();
        return Quaternion.lookRotation(normal, up);
    }

    /**
     * 点集外包框的中心点（新对象）
     */
    public static Point3D getCenterPoint(List<Point3D> points) {
        // Starts from the first point, so an empty list throws.
        Point3D min = new Point3D(points.get(0));
        Point3D max = new Point3D(points.get(0));
        for (Point3D p : points) {
            min = new Point3D(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
            max = new Point3D(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
        }
        // This is the box midpoint, not the average: points at x 0, 0 and 10 give x 5.
        return new Point3D((min.x + max.x) / 2, (min.y + max.y) / 2, (min.z + max.z) / 2);
    }

    /**
     * 从相机穿过屏幕点（像素）的射线与平面的交点；射线未命中（平行或在相机之后）时返回 null。
     */
    public static Point3D getPointByScreenRayTest(EffectView effectView, List<Point3D> plane, float x, float y) {
        Ray ray = effectView.getSceneView().getScene().getCamera().screenPointToRay(x, y);
        Vector3 from = toVector(PointConvertTool.convertToPoint3D(ray.getOrigin()));
        // The origin and the point one unit along the ray define the line, so t is measured along
        // the ray and t < 0 means the plane lies behind the origin.
        Vector3 through = toVector(PointConvertTool.convertToPoint3D(ray.getPoint(1)));
        float t = lineParameter(from, through, plane);
        if (Float.isNaN(t) || t < 0) {
            return null;
        }
        return toPoint(Vector3.lerp(from, through, t));
    }

    /**
     * 相机朝向在 AR 坐标系中的角度（度，0~360，AR 的 y 轴为 0，逆时针），不含视图的初始角度朝向
     */
    public static float getCurrentCameraAzimuth(EffectView effectView) {
        Camera camera = effectView.getSceneView().getScene().getCamera();
        // Vector3.forward() is -Z in Sceneform, so this is the direction the camera looks in world
        // space.
        Point3D forward = PointConvertTool.convertToPoint3D(Quaternion.rotateVector(camera.getWorldRotation(), Vector3.forward()));
        // atan2(-x, y) is 0 when forward is +y and 90 when it is -x, so forward (-1,0,0) gives 90;
        // the z part is ignored.
        float azimuth = (float) Math.toDegrees(Math.atan2(-forward.x, forward.y));
        // Java's % keeps the sign, so -90 becomes (-90 % 360 + 360) % 360 = 270.
        return (azimuth % 360 + 360) % 360;
    }

    /**
     * 点是否在多边形内：离多边形所在平面不超过 tolerance，且在多边形内或离其边不超过 tolerance。
     */
    public static boolean isInPolygon(Point3D point, List<Point3D> polygon, float tolerance) {
        Vector3 p = toVector(point);
        Vector3 a = toVector(polygon.get(0));
        // The plane comes from the first three points only, so the polygon needs at least three
        // points and is taken as lying in their plane.
        Vector3 normal = Vector3.cross(Vector3.subtract(toVector(polygon.get(1)), a),
                Vector3.subtract(toVector(polygon.get(2)), a)).normalized();
        // The dot product with the unit normal is the signed distance from the plane, so this
        // rejects points further than tolerance on either side.
        if (Math.abs(Vector3.dot(normal, Vector3.subtract(p, a))) > tolerance) {
            return false;
        }
        // PolygonUtils ignores the offset off the plane, which the check above has already
        // bounded.
        if (PolygonUtils.isInPolygon(point, polygon)) {
            return true;
        }
        // Wrapping i + 1 covers the closing edge. If the list repeats its first point at the end,
        // that edge has zero length and is tested as a single point.
        for (int i = 0; i < polygon.size(); i++) {
            Vector3 s = toVector(polygon.get(i));
            Vector3 e = toVector(polygon.get((i + 1) % polygon.size()));
            Vector3 edge = Vector3.subtract(e, s);
            // t is the closest point's position along the edge, clamped to 0..1. For the edge
            // (0,0,0) to (2,0,0) and p (3,1,0), t = 1 and the distance is √2.
            float t = edge.lengthSquared() == 0 ? 0
                    : Math.max(0, Math.min(1, Vector3.dot(Vector3.subtract(p, s), edge) / edge.lengthSquared()));
            if (Vector3.subtract(p, Vector3.add(s, edge.scaled(t))).length() <= tolerance) {
                return true;
            }
        }
        return false;
    }

    /** Where the line from a through b meets the plane, as a multiple of b - a; NaN where it is parallel. */
    private static float lineParameter(Vector3 a, Vector3 b, List<Point3D> plane) {
        // The normal is not normalized; its length cancels in the final ratio.
        Vector3 p0 = toVector(plane.get(0));
        Vector3 normal = Vector3.cross(Vector3.subtract(toVector(plane.get(1)), p0),
                Vector3.subtract(toVector(plane.get(2)), p0));
        float denominator = Vector3.dot(normal, Vector3.subtract(b, a));
        // A line parallel to the plane, or a zero-length a→b, gives a near-zero denominator; NaN
        // tells both callers there is no single hit.
        if (Math.abs(denominator) < 1e-9f) {
            return Float.NaN;
        }
        // For the plane z = 0, with a at z 2 and b at z 1, t = -2 / -1 = 2, the point past b.
        return Vector3.dot(normal, Vector3.subtract(p0, a)) / denominator;
    }

    private static Vector3 toVector(Point3D point) {
        return new Vector3(point.x, point.y, point.z);
    }

    private static Point3D toPoint(Vector3 vector) {
        return new Point3D(vector.x, vector.y, vector.z);
    }
}
