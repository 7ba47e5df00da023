/*
 * Works on polygons given as 3D point lists by first dropping a repeated closing point. It then
 * builds two unit axes of the polygon's plane from its Newell normal and projects every point to
 * 2D coordinates on them. Triangulation clips ears from that 2D outline, which the basis orients
 * anticlockwise, while the point test counts edge crossings on the same projection. Both give an
 * empty result or false when the points span no area. getVerticalPoints stands apart and builds a
 * rectangle in the x-y plane.
 */
package com.torrerio.ar.areffect.preset;

import com.torrerio.ar.Point3D;

import java.util.ArrayList;
import java.util.List;

/**
 * 多边形工具：三角剖分、条带矩形、点是否在多边形内。多边形可在任意平面内，可为凹多边形。
 */
public class PolygonUtils {
    /**
     * Tolerance for a zero cross product or normal length; values at or below it count as a
     * straight turn or as no plane.
     */
    private static final float EPSILON = 1e-9f;

    /**
     * 三角剖分（耳切法），在多边形自身所在平面内进行。末点与首点相同时视为闭合点并去掉；不产生面积为零的三角形。
     *
     * @return 三角形顶点列表，每三个点为一个三角形
     */
    public static List<Point3D> genTrianglePoints(List<Point3D> points) {
        // A copy without the closing point, so the caller's list is untouched and the duplicate
        // never forms a zero-length edge.
        List<Point3D> ring = openRing(points);
        List<Point3D> triangles = new ArrayList<>();
        float[][] basis = planeBasis(ring);
        // Fewer than three points, or points with no enclosed area, give no plane, so nothing is
        // triangulated.
        if (basis == null) {
            return triangles;
        }
        List<float[]> flat = new ArrayList<>();
        for (Point3D p : ring) {
            flat.add(project(p, basis));
        }
        // Indices into ring still on the outline; each clipped ear or straight vertex removes its
        // middle index.
        List<Integer> remaining = new ArrayList<>();
        for (int i = 0; i < ring.size(); i++) {
            remaining.add(i);
        }
        int guard = 0;
        // Each pass removes at most one vertex, and guard caps the passes at n squared. An outline
        // where no pass finds an ear therefore stops, returning the triangles found so far.
        while (remaining.size() >= 3 && guard++ < ring.size() * ring.size()) {
            int n = remaining.size();
            for (int i = 0; i < n; i++) {
                // a, b and c are consecutive remaining vertices, wrapping around; for n = 5 and i
                // = 0, a is remaining[4].
                int a = remaining.get((i + n - 1) % n);
                int b = remaining.get(i);
                int c = remaining.get((i + 1) % n);
                float cross = cross(flat.get(a), flat.get(b), flat.get(c));
                if (Math.abs(cross) <= EPSILON) {
                    // A vertex on the line of its neighbours makes no triangle.
                    remaining.remove(i);
                    break;
                }
                // With the outline anticlockwise, a positive cross means a convex corner at b; for
                // b at (1,0) between (0,0) and (1,1) it is 1. Reflex corners are skipped, and the
                // triangle keeps the ring's own Point3D objects in a, b, c order.
                if (cross > 0 && isEar(flat, remaining, a, b, c)) {
                    triangles.add(ring.get(a));
                    triangles.add(ring.get(b));
                    triangles.add(ring.get(c));
                    // After a removal the indices past i shift, so break restarts the scan at 0 on
                    // the shorter list.
                    remaining.remove(i);
                    break;
                }
            }
        }
        // A convex outline of n points yields n - 2 triangles, that is 3(n - 2) points; a square
        // gives 6.
        return triangles;
    }

    /**
     * 以 p1→p2 为中线、宽为 width 的矩形（在 x-y 平面内偏移），按三角扇顺序返回四个顶点。
     */
    public static List<Point3D> getVerticalPoints(Point3D p1, Point3D p2, float width) {
        // The direction uses x and y only, and each corner keeps the z of its own endpoint.
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // ox, oy is the unit left normal scaled to half the width. For p1 (0,0), p2 (2,0) and
        // width 1 it is (0, 0.5), giving corners (0,0.5), (0,-0.5), (2,-0.5), (2,0.5). Equal x and
        // y give no offset, so the corners fall onto the endpoints.
        float ox = length == 0 ? 0 : -dy / length * width / 2;
        float oy = length == 0 ? 0 : dx / length * width / 2;
        List<Point3D> points = new ArrayList<>();
        points.add(new Point3D(p1.x + ox, p1.y + oy, p1.z));
        points.add(new Point3D(p1.x - ox, p1.y - oy, p1.z));
        points.add(new Point3D(p2.x - ox, p2.y - oy, p2.z));
        points.add(new Point3D(p2.x + ox, p2.y + oy, p2.z));
        return points;
    }

    /**
     * 点是否在多边形内，在多边形所在平面内判断（点应已在该平面上）。
     */
    public static boolean isInPolygon(Point3D point, List<Point3D> polygon) {
        List<Point3D> ring = openRing(polygon);
        float[][] basis = planeBasis(ring);
        if (basis == null) {
            return false;
        }
        float[] p = project(point, basis);
        boolean inside = false;
        // Even-odd rule: j trails i, starting at the last vertex so the closing edge is tested,
        // and each edge crossed by the rightward ray from p flips inside.
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            float[] a = project(ring.get(i), basis);
            float[] b = project(ring.get(j), basis);
            // The strict comparison counts a vertex at exactly p's height for one of its two edges
            // only. It also skips horizontal edges, so the division never sees b[1] - a[1] = 0. A
            // point exactly on an edge may come out either way.
            if ((a[1] > p[1]) != (b[1] > p[1])
                    && p[0] < (b[0] - a[0]) * (p[1] - a[1]) / (b[1] - a[1]) + a[0]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** The points without a closing point equal to the first. */
    private static List<Point3D> openRing(List<Point3D> points) {
        List<Point3D> ring = new ArrayList<>(points);
        if (ring.size() > 1) {
            Point3D first = ring.get(0);
            Point3D last = ring.get(ring.size() - 1);
            // Exact float equality, so a closing point that differs by rounding is kept as a
            // vertex.
            if (first.x == last.x && first.y == last.y && first.z == last.z) {
                ring.remove(ring.size() - 1);
            }
        }
        return ring;
    }

    /**
     * Two unit axes u, v of the polygon's plane, with u × v along its normal (Newell's method), so that
     * the polygon runs anticlockwise in (u, v); null for fewer than three points or no area.
     */
    private static float[][] planeBasis(List<Point3D> ring) {
        // Newell sums give a normal whose length is twice the area. For the square (0,0,0),
        // (1,0,0), (1,1,0), (0,1,0) only nz grows, to 2, pointing +z for that anticlockwise order.
        float nx = 0, ny = 0, nz = 0;
        for (int i = 0; i < ring.size(); i++) {
            Point3D a = ring.get(i);
            Point3D b = ring.get((i + 1) % ring.size());
            nx += (a.y - b.y) * (a.z + b.z);
            ny += (a.z - b.z) * (a.x + b.x);
            nz += (a.x - b.x) * (a.y + b.y);
        }
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // The size check also covers an empty ring, where the loop adds nothing.
        if (ring.size() < 3 || length <= EPSILON) {
            return null;
        }
        float[] n = {nx / length, ny / length, nz / length};
        // Any axis not along the normal gives u.
        float[] seed = Math.abs(n[0]) < 0.9f ? new float[]{1, 0, 0} : new float[]{0, 1, 0};
        // u = seed × n is perpendicular to n, and the 0.9 cutoff keeps seed far enough from n for
        // that product not to vanish. v = n × u is already unit and makes u × v equal n.
        float[] u = normalize(crossProduct(seed, n));
        float[] v = crossProduct(n, u);
        return new float[][]{u, v};
    }

    /**
     * Dot products with u and v give 2D coordinates in the plane. The offset along the normal is
     * dropped, so a point off the plane projects onto it.
     */
    private static float[] project(Point3D p, float[][] basis) {
        return new float[]{p.x * basis[0][0] + p.y * basis[0][1] + p.z * basis[0][2],
                p.x * basis[1][0] + p.y * basis[1][1] + p.z * basis[1][2]};
    }

    private static float[] crossProduct(float[] a, float[] b) {
        return new float[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static float[] normalize(float[] a) {
        float length = (float) Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
        return new float[]{a[0] / length, a[1] / length, a[2] / length};
    }

    /** Twice the signed area of a, b, c: positive where they turn anticlockwise. */
    private static float cross(float[] a, float[] b, float[] c) {
        // For (0,0), (1,0), (0,1) this gives 1; for (0,0), (0,1), (1,0) it gives -1.
        return (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
    }

    /** No other remaining vertex lies inside or on the triangle a, b, c. */
    private static boolean isEar(List<float[]> flat, List<Integer> remaining, int a, int b, int c) {
        // Skips by index rather than position, so a vertex repeated at another index sits on the
        // triangle and blocks the ear. Clipped vertices no longer count.
        for (int k : remaining) {
            if (k == a || k == b || k == c) {
                continue;
            }
            float[] p = flat.get(k);
            // All three values at or above zero put p left of, or on, each edge of the
            // anticlockwise triangle, that is, inside it or on its border.
            if (cross(flat.get(a), flat.get(b), p) >= 0 && cross(flat.get(b), flat.get(c), p) >= 0
                    && cross(flat.get(c), flat.get(a), p) >= 0) {
                return false;
            }
        }
        return true;
    }
}
