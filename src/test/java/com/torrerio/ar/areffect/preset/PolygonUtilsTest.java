/*
 * Tests triangulation and point-in-polygon on rings that lie off the ground, in the vertical plane
 * y = 5, where the points vary in x and z. The area helper sums the area of each output triangle.
 * A correct split of a ring must add up to the ring's own area with no empty triangles.
 */
package com.torrerio.ar.areffect.preset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.ar.Point3D;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class PolygonUtilsTest {

    /**
     * Reads the list three points at a time and takes half the length of the cross product of two
     * edges as each triangle's area. It fails on any triangle below 1e-6, so a degenerate triangle
     * counts as an error and not as zero.
     */
    private static float area(List<Point3D> triangles) {
        float area = 0;
        for (int i = 0; i < triangles.size(); i += 3) {
            Point3D a = triangles.get(i), b = triangles.get(i + 1), c = triangles.get(i + 2);
            float ux = b.x - a.x, uy = b.y - a.y, uz = b.z - a.z, vx = c.x - a.x, vy = c.y - a.y, vz = c.z - a.z;
            float cx = uy * vz - uz * vy, cy = uz * vx - ux * vz, cz = ux * vy - uy * vx;
            float triangle = (float) Math.sqrt(cx * cx + cy * cy + cz * cz) / 2;
            assertTrue("no zero-area triangle", triangle > 1e-6f);
            area += triangle;
        }
        return area;
    }

    @Test
    public void triangulatesConcaveAndClosedRingsInTheirPlane() {
        // A concave L on a vertical wall (x-z plane), closed by a repeat of the first point.
        List<Point3D> wall = Arrays.asList(new Point3D(0, 5, 0), new Point3D(2, 5, 0), new Point3D(2, 5, 1),
                new Point3D(1, 5, 1), new Point3D(1, 5, 2), new Point3D(0, 5, 2), new Point3D(0, 5, 0));
        List<Point3D> triangles = PolygonUtils.genTrianglePoints(wall);
        // Six distinct corners give 6 - 2 = 4 triangles, because the closing repeat of the first
        // point is not a corner. The L is a 2 by 2 square less a 1 by 1 corner, so its area is 3.
        assertEquals(4 * 3, triangles.size());
        assertEquals(3f, area(triangles), 1e-5f);

        // A collinear point adds no triangle.
        List<Point3D> square = Arrays.asList(new Point3D(0, 0, 0), new Point3D(1, 0, 0), new Point3D(2, 0, 0),
                new Point3D(2, 2, 0), new Point3D(0, 2, 0));
        // (0,0,0), (1,0,0) and (2,0,0) lie on one line, so a triangle built from them alone would
        // fail the zero-area check in the helper; the 2 by 2 area must still come out as 4.
        assertEquals(4f, area(PolygonUtils.genTrianglePoints(square)), 1e-5f);
    }

    @Test
    public void pointInPolygonOnAVerticalFace() {
        List<Point3D> wall = Arrays.asList(new Point3D(0, 5, 0), new Point3D(2, 5, 0), new Point3D(2, 5, 2),
                new Point3D(0, 5, 2), new Point3D(0, 5, 0));
        assertTrue(PolygonUtils.isInPolygon(new Point3D(1, 5, 1), wall));
        // (3,5,1) lies past the edge x = 2, and (1,5,2.5) lies above the top edge z = 2.
        assertFalse(PolygonUtils.isInPolygon(new Point3D(3, 5, 1), wall));
        assertFalse(PolygonUtils.isInPolygon(new Point3D(1, 5, 2.5f), wall));
    }
}
