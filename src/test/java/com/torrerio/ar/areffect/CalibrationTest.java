/*
 * Checks calibration between AR coordinates and geographic locations. measured builds each control
 * point by converting an AR point to a location from a fixed device position and a 30-degree
 * azimuth, so every test knows what calibration should recover. Runs under Robolectric so an
 * AREffectView can be made from a real Activity.
 */
package com.torrerio.ar.areffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.torrerio.ar.Point3D;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.TransformationMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    /**
     * Arguments are longitude, latitude and height, with the height in metres.
     */
    private final Location device = new Location(116.3, 39.9, 10);
    private final float azimuth = 30;

    private CalibrationPoint measured(float x, float y, float z) {
        Point3D ar = new Point3D(x, y, z);
        return new CalibrationPoint(ConvertTool.convertToLocation(ar, device, azimuth), ar);
    }

    @Test
    public void twoPointsGiveBackTheDeviceAndAzimuth() {
        CalibrationResult result = CalibrationResult.calculate(null, false, measured(5, 10, 0), measured(-20, 3, 1));
        assertEquals(azimuth, result.getDeltaAzimuth(), 0.5);
        assertEquals(1, result.getScale(), 0.005);
        // The recovered location is turned back into AR offsets from the true device at azimuth 0,
        // so its horizontal length is the position error in metres.
        Point3D error = ConvertTool.convertToArPosition(result.getDeviceLocation(), device, 0);
        assertEquals(0, Math.hypot(error.x, error.y), 0.1);
        assertEquals(10, result.getDeviceLocation().getHeight(), 1e-3);

        // Points measured in an AR frame half the real size give a scale of 2.
        Point3D near = new Point3D(2.5f, 5, 0);
        Point3D far = new Point3D(-10, 1.5f, 0.5f);
        CalibrationResult scaled = CalibrationResult.calculate(null, false,
                new CalibrationPoint(measured(5, 10, 0).getGeoLocation(), near),
                new CalibrationPoint(measured(-20, 3, 1).getGeoLocation(), far));
        assertEquals(2, scaled.getScale(), 0.01);
    }

    @Test
    public void transformMapsTheControlPointsBothWays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AREffectView view = new AREffectView(activity);
        CalibrationPoint[] points = {measured(0, 0, 0), measured(30, 0, 0), measured(30, 40, 0),
                measured(0, 40, 0), measured(15, 20, 0)};
        // Five control points: the corners of a 30 by 40 rectangle plus its centre.
        TransformCalibrationResult result = CalibrationResult.calculate(view, true, TransformationMode.LINEAR, points);

        Point2Ds map = new Point2Ds();
        for (CalibrationPoint point : points) {
            map.add(new Point2D(point.getGeoPoint().getX(), point.getGeoPoint().getY()));
        }
        List<Point3D> ar = result.toArPoint(map);
        for (int i = 0; i < points.length; i++) {
            assertEquals(points[i].getArPoint().x, ar.get(i).x, 0.05);
            assertEquals(points[i].getArPoint().y, ar.get(i).y, 0.05);
        }
        Point2Ds geo = result.toGeoPoint(ar);
        // On the way back only the point at index 2 is checked, to a much tighter tolerance than
        // the AR side.
        assertEquals(map.getItem(2).getX(), geo.getItem(2).getX(), 1e-6);
        assertEquals(map.getItem(2).getY(), geo.getItem(2).getY(), 1e-6);
    }

    @Test
    public void tooFewPointsAndNoViewAreRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AREffectView view = new AREffectView(activity);
        CalibrationPoint a = measured(0, 0, 0);
        CalibrationPoint b = measured(10, 0, 0);
        CalibrationPoint c = measured(0, 10, 0);
        refused(() -> CalibrationResult.calculate(null, true, a, b));
        refused(() -> CalibrationResult.calculate(null, false, TransformationMode.LINEAR, a, b, c, a));
        refused(() -> CalibrationResult.calculate(view, false, TransformationMode.LINEAR, a, b, c));
        refused(() -> CalibrationResult.calculate(view, false, TransformationMode.SQUARE, a, b, c, a, b, c));
    }

    /**
     * fail throws an AssertionError, which this catch does not take, so a call that returns
     * normally fails the test, as does any other exception type.
     */
    private static void refused(Runnable call) {
        try {
            call.run();
            fail("not refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
