/*
 * Checks ConvertTool's conversions between AR offsets and locations around a fixed device in both
 * directions, at azimuth 0 and 90, and its distance and area helpers on inputs with known answers.
 */
package com.torrerio.ar.areffect;

import static org.junit.Assert.assertEquals;

import com.torrerio.ar.Point3D;

import org.junit.Test;

import java.util.Arrays;

public class ConvertToolTest {
    private final Location device = new Location(116.391, 39.907, 50);

    @Test
    public void geoAndArPositionsConvertBothWays() {
        Point3D point = new Point3D(30, 40, 5);
        Location location = ConvertTool.convertToLocation(point, device, 0);
        // At azimuth 0 the AR z adds to the device height: 50 + 5 = 55.
        assertEquals(55, location.getHeight(), 1e-4);
        Point3D back = ConvertTool.convertToArPosition(location, device, 0);
        assertEquals(30, back.x, 1e-3);
        assertEquals(40, back.y, 1e-3);
        assertEquals(5, back.z, 1e-3);
        // Metres east and north are true at the device's latitude, and geo -> AR -> geo gives the place back.
        Location far = new Location(116.3975, 39.9135, 50);
        Point3D farPoint = ConvertTool.convertToArPosition(far, device, 0);
        // The AR x must equal the ground distance due east at the device's latitude, and y the
        // distance due north, each within half a metre.
        assertEquals(ConvertTool.getDistance(device, new Location(116.3975, 39.907, 50)), farPoint.x, 0.5);
        assertEquals(ConvertTool.getDistance(device, new Location(116.391, 39.9135, 50)), farPoint.y, 0.5);
        Location farBack = ConvertTool.convertToLocation(farPoint, device, 0);
        assertEquals(116.3975, farBack.getLongitude(), 1e-6);
        assertEquals(39.9135, farBack.getLatitude(), 1e-6);

        // With an azimuth of 90 the view's forward is east: a point 10 m ahead is 10 m east.
        Location ahead = ConvertTool.convertToLocation(new Point3D(0, 10, 0), device, 90);
        Point3D east = ConvertTool.convertToArPosition(ahead, device, 0);
        assertEquals(10, east.x, 0.05);
        assertEquals(0, east.y, 0.05);
    }

    @Test
    public void distancesAndAreasOnKnownInput() {
        // One degree of longitude on the equator is about 111319.5 m.
        assertEquals(111319.5, ConvertTool.getDistance(new Location(0, 0, 0), new Location(1, 0, 0)), 1);
        assertEquals(5, ConvertTool.getDistance(new Point3D(0, 0, 0), new Point3D(3, 4, 0)), 1e-5);
        // A closed 4 x 3 rectangle, and a closed concave L of area 3.
        assertEquals(12, ConvertTool.getArea(Arrays.asList(new Point3D(0, 0, 0), new Point3D(4, 0, 0),
                new Point3D(4, 3, 0), new Point3D(0, 3, 0), new Point3D(0, 0, 0))), 1e-4);
        assertEquals(3, ConvertTool.getArea(Arrays.asList(new Point3D(0, 0, 1), new Point3D(2, 0, 1),
                new Point3D(2, 1, 1), new Point3D(1, 1, 1), new Point3D(1, 2, 1), new Point3D(0, 2, 1))), 1e-4);
        // An open right triangle with legs 4 and 3, offset from the origin: 4 × 3 / 2 = 6.
        assertEquals(6, ConvertTool.getArea(Arrays.asList(new Point3D(20, 0, 0), new Point3D(24, 0, 0),
                new Point3D(20, 3, 0))), 1e-4);
    }
}
