/*
 * Checks the map element and the camera-footprint renderer against the mapping library's views
 * under Robolectric. The first test loads a 200 by 100 MapView into an AR map element. It maps the
 * centre of the element's quad to the map's middle pixel and checks that a touch there reaches the
 * map listener in map pixels. The second test reads the renderer's region by reflection after
 * frames run, first with the camera pitched down and then turned east, and checks that the
 * footprint moves with the camera. idle advances the main looper by 50 ms, which runs queued
 * layout and frame work.
 */
package com.torrerio.ar.areffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.are.sceneform.Camera;
import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point;
import com.torrerio.data.Point2Ds;
import com.torrerio.mapping.MapView;
import com.torrerio.mapping.dyn.DynamicView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final EffectView view = new EffectView(activity);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void touchOnTheMapElementBecomesTheMapPoint() throws Exception {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view);
        MapView mapView = new MapView(activity);
        // 200 by 100 pixels, so the map's middle is at (100, 50).
        root.addView(mapView, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(root);
        idle();

        ARMapElement map = new ARMapElement(activity);
        map.setParentNode(view);
        view.addElement(map);
        map.setPosition(new Point3D(0, 1, -0.5f));
        map.loadModel(mapView);
        // The element polls for the laid-out map view on a timer thread.
        for (int i = 0; i < 30 && !map.isLoaded(); i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
        assertTrue(map.isLoaded());

        List<Point3D> corners = map.getArViewVertice();
        Point3D center = new Point3D(0, 0, 0);
        // The first four vertices are averaged, each weighted by a quarter, to give the point
        // tested as the quad's centre.
        for (Point3D corner : corners.subList(0, 4)) {
            center = new Point3D(center.x + corner.x / 4, center.y + corner.y / 4, center.z + corner.z / 4);
        }
        Point mapPoint = map.convertToMapPoint(center);
        assertEquals(100, mapPoint.getX(), 2);
        assertEquals(50, mapPoint.getY(), 2);

        MotionEvent[] atMap = new MotionEvent[1];
        map.setOnUpdateListener(new ARMapElement.OnMapUpdateListener() {
            @Override
            public void onArObjUpdate(Point3D[] pointvertice, Point leftTopPoint, Point bottomRight) {
            }

            @Override
            public void onArObjClear(MotionEvent downEvent) {
                atMap[0] = MotionEvent.obtain(downEvent);
            }
        });
        // In GESTURE_MAP mode a press on the element reaches onArObjClear in the map's pixel
        // coordinates, not the screen's.
        map.setActionType(ARMapElement.ActionType.GESTURE_MAP);
        // The centre is projected to screen pixels so the down event lands on the element.
        Vector3 screen = view.getSceneView().getScene().getCamera().worldToScreenPoint(PointConvertTool.convertToVector3(center));
        long t = SystemClock.uptimeMillis();
        view.getForegroundView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, screen.x, screen.y, 0));
        assertNotNull(atMap[0]);
        assertEquals(100, atMap[0].getX(), 2);
        assertEquals(50, atMap[0].getY(), 2);
    }

    /** The region the renderer hands to the map's polygon (the map stand-in keeps none). */
    private static Point2Ds footprint(CameraWindowRenderer renderer) throws Exception {
        // The field is private, so it is opened by reflection; part 0 is the only ring the tests
        // read.
        Field region = CameraWindowRenderer.class.getDeclaredField("region");
        region.setAccessible(true);
        return ((GeoRegion) region.get(renderer)).getPart(0);
    }

    @Test
    public void footprintIsDrawnAndFollowsTheCamera() throws Exception {
        activity.setContentView(view);
        idle();
        DynamicView dynamicView = new DynamicView(activity);
        view.setDeviceLocation(new Location(116.0, 40.0, 0));
        CameraWindowRenderer renderer = new CameraWindowRenderer(view, dynamicView);
        renderer.setEnabled(true);
        // Copied so the snapshot stays as it is if the renderer updates its region in place.
        Point2Ds before = new Point2Ds(footprint(renderer));
        assertEquals(5, before.getCount());

        // Looking down at the ground, every corner of the view meets the plane.
        Camera camera = view.getSceneView().getScene().getCamera();
        // -60 degrees about the right axis tips the view downward.
        camera.setWorldRotation(Quaternion.axisAngle(Vector3.right(), -60));
        // A resume, a 50 ms idle and a pause let frames run and recompute the footprint.
        view.onResume();
        idle();
        view.onPause();
        Point2Ds after = footprint(renderer);
        assertEquals(5, after.getCount());
        // Point 2 must have moved in latitude, so the footprint followed the new camera pose.
        assertTrue(Math.abs(after.getItem(2).getY() - before.getItem(2).getY()) > 1e-7);
        // The far edge of the footprint lies north of the device, on the default plane 1.3 m below.
        assertTrue(after.getItem(0).getY() > 40.0);
        assertTrue(ConvertTool.getDistance(view.getDeviceLocation(),
                new Location(after.getItem(0).getX(), after.getItem(0).getY(), 0)) < 6);

        // Facing east and level, the top corners miss the ground: the fallback footprint lies east.
        camera.setWorldRotation(Quaternion.axisAngle(Vector3.up(), -90));
        view.onResume();
        idle();
        view.onPause();
        Point2Ds level = footprint(renderer);
        for (int i = 0; i < level.getCount(); i++) {
            // Every point must lie east of longitude 116, the device's own longitude.
            assertTrue(level.getItem(i).getX() > 116.0);
        }
    }
}
