package com.torrerio.ar.areffect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoCoordTransformTest {

    @Test
    public void distanceAndBearingOnKnownPoints() {
        // One degree along the equator and along a meridian, on a sphere of 6371 km.
        assertEquals(111195, GeoCoordTransform.calculateDistance(0, 0, 0, 1), 1);
        assertEquals(111195, GeoCoordTransform.calculateDistance(10, 20, 11, 20), 1);
        assertEquals(90, GeoCoordTransform.calculateBearing(0, 0, 1, 0), 1e-9);
        assertEquals(270, GeoCoordTransform.calculateBearing(1, 0, 0, 0), 1e-9);
        assertEquals(0, GeoCoordTransform.calculateBearing(0, 0, 0, 1), 1e-9);
    }

    @Test
    public void gcjOffsetIsTakenOff() {
        // Tian'anmen: GCJ-02 (116.403963, 39.915119) is WGS-84 (116.397724, 39.913714) to a few metres.
        Location location = GeoCoordTransform.wgs84ToGcj02(new Location(116.403963, 39.915119, 5));
        assertEquals(116.397724, location.getLongitude(), 5e-5);
        assertEquals(39.913714, location.getLatitude(), 5e-5);
        assertEquals(5, location.getHeight(), 0);
    }
}
