/*
 * Robolectric tests for ARLayerView with a fake ARCore session (Device) and a shadowed
 * rotation-vector sensor. The view's private LocationScene is read by reflection so its lists of
 * rendered and anchored objects can be checked after simulated frames. The first test adds objects
 * and a route, then moves and turns the camera. The second sends location fixes through the
 * shadowed LocationManager and checks they stop reaching the scene after setUserPosition(false).
 * The last checks GeoMath on points whose answers are known.
 */
package com.torrerio.ar.arlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.Frame;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ARLayerViewTest {
    /**
     * Built through setup() so the activity is resumed and can hold the view as content; JUnit
     * makes a new test instance, and so a new activity, for each test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Throws NoSuchFieldException if the view's field is renamed; tests call it after the view is
     * made, so the returned scene is the one that view uses.
     */
    private static LocationScene sceneOf(ARLayerView view) throws Exception {
        Field field = ARLayerView.class.getDeclaredField("locationScene");
        field.setAccessible(true);
        return (LocationScene) field.get(view);
    }

    /**
     * Runs the main-looper tasks due within 300 ms of simulated time; the tests call it wherever a
     * change only takes effect once the view has processed frames.
     */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** ARCore frames handed in: a tracking camera at the pose the test sets, anchors where made. */
    static class Device extends Session {
        /**
         * Read on each update(), so assigning it between frames moves the camera; IDENTITY starts
         * the camera at the origin facing -Z.
         */
        Pose cameraPose = Pose.IDENTITY;

        /**
         * Each call makes a new Frame whose camera always tracks and reports cameraPose for both
         * poses; ArSceneView.onBeginFrame copies the display-oriented one onto the scene camera.
         */
        @Override
        public Frame update() {
            Camera camera = new Camera() {
                @Override
                public Pose getPose() {
                    return cameraPose;
                }

                @Override
                public Pose getDisplayOrientedPose() {
                    return cameraPose;
                }

                @Override
                public TrackingState getTrackingState() {
                    return TrackingState.TRACKING;
                }
            };
            return new Frame() {
                @Override
                public Camera getCamera() {
                    return camera;
                }
            };
        }

        /**
         * The anchor keeps the pose it was made with and always reports TRACKING, so
         * AnchorNode.isTracking() is true for it and AnchorNode places itself at that pose.
         */
        @Override
        public Anchor createAnchor(Pose pose) {
            return new Anchor() {
                @Override
                public Pose getPose() {
                    return pose;
                }

                @Override
                public TrackingState getTrackingState() {
                    return TrackingState.TRACKING;
                }

                @Override
                public void detach() {
                }
            };
        }

        /**
         * Empty so ArSceneView.resume() and pause() can forward to the session without a real
         * camera.
         */
        @Override
        public void resume() {
        }

        @Override
        public void pause() {
        }
    }

    @Test
    public void objectsAndRouteAreKeptAndRebuiltOnFrames() throws Exception {
        // The rotation-vector sensor is registered before the view is created and resumed, so it
        // already exists whenever the view looks it up.
        ShadowSensorManager sensors = Shadow.extract(activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(rotation);
        ARLayerView view = new ARLayerView(activity);
        activity.setContentView(view);
        LocationScene scene = sceneOf(view);
        // The scene starts at the position the view reports.
        assertEquals(view.getCurrentPosition().getX(), scene.getCurrentLocation().getX(), 0);

        ARObject shop = new ARObject(null, new Point3D(116.5125, 39.9920, 0), 7, "shop");
        // Due north of the view's position.
        ARObject gate = new ARObject(null, new Point3D(116.51221, 39.9928, 0), 8, "gate");
        // An object added on its own is placed on the next frames.
        view.addARObject(gate);
        // The session must be set before onResume, since ArSceneView.resume only resumes a session
        // it already has, and onBeginFrame skips frames while it has none.
        ArSceneView sceneView = (ArSceneView) view.getChildAt(0);
        Device device = new Device();
        sceneView.setupSession(device);
        view.onResume();
        // The camera looks along the session's -Z, and the compass says east.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[]{0, -0.70710677f, 0, 0.70710677f}).build());
        frames();
        // Only gate has been added so far, so one object is rendered.
        assertEquals(1, scene.renderedObjects.size());
        // After this call gate is still found by its id, and two objects are rendered later, so
        // drawAllARObjects adds the listed objects to those already kept.
        view.drawAllARObjects(new ArrayList<>(Arrays.asList(shop)));
        assertSame(gate, view.getARObjectByID(8));
        assertSame(shop, view.getARObjectsByName("shop").get(0));
        // The scale reaches gate as well as shop, so it applies to every kept object.
        view.setAllARObjectsScale(new Vector3(2, 2, 2));
        assertEquals(2f, gate.getScaleFacor().x, 0f);
        frames();
        assertEquals(2, scene.renderedObjects.size());

        // After this and the next frames only gate is rendered again (one object).
        view.removeARObject(shop);
        assertNull(view.getARObjectByID(7));
        // Three route points; the last has gate's longitude and latitude, which the position
        // checks below rely on.
        ArrayList<Point3D> route = new ArrayList<>(Arrays.asList(new Point3D(116.512, 39.991, 0),
                new Point3D(116.513, 39.991, 0), new Point3D(116.51221, 39.9928, 0)));
        view.drawNaviRoutes(route, new ModelRenderable(), new ModelRenderable());
        frames();
        assertEquals(1, scene.renderedObjects.size());
        // One anchored object per route point.
        assertEquals(3, scene.anchoredObjects.size());
        // The last route point's render node is checked to be a different node object from the
        // first's.
        assertTrue(scene.anchoredObjects.get(2).renderNode != scene.anchoredObjects.get(0).renderNode);

        // Moved to (3, 0, 0) and turned a quarter left, the compass now says north: the route point
        // still lies where the object at its longitude/latitude is, north along the session's -X.
        device.cameraPose = new Pose(new float[]{3, 0, 0}, new float[]{0, 0.70710677f, 0, 0.70710677f});
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[]{0.70710677f, 0, 0, 0.70710677f}).build());
        // Hidden objects stay hidden on the nodes that later refreshes make.
        view.setAllARObjectsVisibility(false);
        // The current node is kept so the test can show the next frames replace it rather than
        // reuse it.
        Node hidden = scene.renderedObjects.get(0).locationNode;
        frames();
        Vector3 routePoint = scene.anchoredObjects.get(2).locationNode.getWorldPosition();
        Vector3 object = scene.renderedObjects.get(0).locationNode.getWorldPosition();
        // Gate lies more than 90 units along -X, north in the turned session.
        assertTrue(routePoint.x < -90);
        // Only x and z are compared: the route point and the object share a longitude and
        // latitude, so they must land on the same ground spot after the move.
        assertEquals(object.x, routePoint.x, 1e-3f);
        assertEquals(object.z, routePoint.z, 1e-3f);
        // The node was rebuilt, yet it is still disabled, so the hidden state outlives node
        // refreshes.
        assertTrue(hidden != scene.renderedObjects.get(0).locationNode);
        assertFalse(scene.renderedObjects.get(0).locationNode.isEnabled());

        // A route point shown in range is hidden once it is out of range.
        scene.setLocationReady(true);
        scene.lastCheckTime = 0;
        scene.updateObjectVisibility();
        assertTrue(scene.anchoredObjects.get(0).locationNode.isEnabled());
        // A 1 m limit puts the first route point, which is far from the current position, out of
        // range.
        scene.setMaxObjectDistance(1);
        scene.lastCheckTime = 0;
        scene.updateObjectVisibility();
        assertFalse(scene.anchoredObjects.get(0).locationNode.isEnabled());
        // Pausing the scene view also pauses the Device session.
        sceneView.pause();
    }

    @Test
    public void locationFixReachesTheSceneUnlessThePositionIsLocked() throws Exception {
        // Fine location permission is granted first, so the view is allowed to request GPS updates
        // when it resumes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ARLayerView view = new ARLayerView(activity);
        view.onResume();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.40);
        fix.setLatitude(39.90);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The shadow hands the fix to registered listeners; idling the main looper lets that
        // delivery finish before the assertions.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Point2D current = sceneOf(view).getCurrentLocation();
        assertEquals(116.40, current.getX(), 1e-9);
        assertEquals(39.90, current.getY(), 1e-9);

        // The same fix object is sent again with only the longitude changed, so the unchanged
        // latitude of 39.90 cannot show whether the fix was ignored; the longitude check can.
        view.setUserPosition(false);
        fix.setLongitude(117.0);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(116.40, sceneOf(view).getCurrentLocation().getX(), 1e-9);
        view.onPause();
    }

    @Test
    public void geoMathOnKnownPoints() {
        // These two results fit bearing(latitude1, longitude1, latitude2, longitude2) in degrees
        // clockwise from north: one degree east gives 90, one degree north gives 0.
        assertEquals(90f, GeoMath.bearing(0, 0, 0, 1), 1e-3f);
        assertEquals(0f, GeoMath.bearing(0, 0, 1, 0), 1e-3f);
        // One degree of latitude on a 6371 km sphere, and 30 m of height on top.
        assertEquals(111195, GeoMath.distance3D(0, 1, 0, 0, 0, 0), 1);
        // The 30 m height change combines with the ground distance as the two legs of a right
        // triangle.
        assertEquals(Math.hypot(111195, 30), GeoMath.distance3D(0, 1, 0, 0, 0, 30), 1);
        // A 3-4-5 triangle with both remaining arguments zero.
        assertEquals(5, GeoMath.planarDistance(0, 3, 0, 4, 0, 0), 1e-9);
    }
}
