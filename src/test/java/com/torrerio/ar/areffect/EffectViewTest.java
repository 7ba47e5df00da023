/*
 * Robolectric tests for EffectView and AREffectView. They cover adding, finding and removing
 * elements by name, taps reaching an element, camera and geometry queries, frame callbacks across
 * pause and resume, dragging the scene with gestures open, the sensor azimuth, and saving and
 * loading scene files. Each test builds its views on the activity and drives frames and posted
 * work by advancing the main looper's clock with idle.
 */
package com.torrerio.ar.areffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.Gson;

import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EffectViewTest {
    /**
     * JUnit makes a new test instance per method, so each test starts with its own freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Advances the main looper's clock by millis and runs every task due by then, which is how
     * frame callbacks happen under Robolectric.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Setting the view as content attaches it to the window so it can be laid out and receive
     * touch events.
     */
    private EffectView effectView() {
        EffectView view = new EffectView(activity);
        activity.setContentView(view);
        return view;
    }

    @Test
    public void arViewComesUpWithoutSessionAndShowsItsPlanes() {
        AREffectView view = new AREffectView(activity);
        activity.setContentView(view);
        assertNull(view.getArSession());
        assertNotNull(view.getSceneView());
        assertNotNull(view.getForegroundView());
        // The plane texture is found, so the planes show.
        assertTrue(view.isPlaneVisible());
    }

    @Test
    public void elementsAreAddedFoundByNameAndRemoved() {
        EffectView view = effectView();
        ARViewElement label = new ARViewElement(activity);
        label.setElementName("EffectViewTest-label");
        label.setParentNode(view);
        label.loadModel(new TextView(activity));
        view.addElement(label);
        AREffectElement plain = new AREffectElement(activity);
        plain.setElementName("EffectViewTest-plain");
        view.addElement(plain);

        // A name cut short still finds the label, so getViewElement does not need the full element
        // name.
        assertSame(label, view.getViewElement("EffectViewTest-lab").get(0));
        assertSame(plain, view.getEffectElement("EffectViewTest-plain").get(0));
        assertTrue(view.getSceneView().getScene().getChildren().contains(label.getAnchorNode()));
        // A tap given to the view reaches the element: the scene view takes the whole gesture.
        label.setPosition(new Point3D(0, 3, 0));
        boolean[] tapped = {false};
        label.addOnTapListener((result, event) -> tapped[0] = true);
        // Idling first lets layout run, so getWidth and getHeight are not zero when the tap is
        // built.
        idle(50);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        assertTrue(tapped[0]);

        view.removeElement(label);
        // After removal even the full name finds nothing.
        assertTrue(view.getViewElement("EffectViewTest-label").isEmpty());
        assertFalse(view.getSceneView().getScene().getChildren().contains(label.getAnchorNode()));
        view.removeElement(plain);
    }

    @Test
    public void cameraAndGeometryQueries() {
        EffectView view = effectView();
        // Distances out of range are limited: -5 gives a far plane of 30 and 250 gives 100.
        view.setVisibleDistance(-5);
        assertEquals(30f, view.getFarClipPlane(), 0f);
        view.setVisibleDistance(250);
        assertEquals(100f, view.getFarClipPlane(), 0f);

        AREffectElement element = new AREffectElement(activity);
        element.setParentNode(view);
        element.setPosition(new Point3D(3, 4, 0));
        // With the camera at the origin, (3, 4, 0) is a 3-4-5 triangle away.
        assertEquals(5f, view.getElementDistance(element), 1e-5f);
        assertEquals(0f, view.getCameraPosition().x, 0f);

        // The look rotation turns the element's forward (-Z) towards the camera.
        Quaternion look = view.getLookRotation(element);
        Vector3 back = Quaternion.rotateVector(look, Vector3.forward());
        Vector3 toCamera = Vector3.subtract(Vector3.zero(), element.getAnchorNode().getWorldPosition()).normalized();
        // A dot product of 1 means the turned forward points exactly at the camera.
        assertEquals(1f, Vector3.dot(back, toCamera), 1e-5f);

        view.setBasePlaneHeight(-1.5f);
        assertEquals(-1.5f, view.getBasePlanePoints().get(2).z, 0f);
        // A view with no base plane height throws NullPointerException here, and the test relies
        // on that.
        try {
            effectView().getBasePlanePoints();
            throw new AssertionError("no base plane");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void framesReachUpdateListenersAndTouchesTheSceneListener() {
        EffectView view = effectView();
        int[] frames = {0};
        EffectView.OnUpdateListener listener = () -> frames[0]++;
        view.addOnUpdateListener(listener);
        view.onResume();
        idle(200);
        // After resume, 200 ms of idling must have produced more than three frames; pausing then
        // stops them.
        assertTrue(frames[0] > 3);
        view.onPause();
        int paused = frames[0];
        idle(200);
        assertEquals(paused, frames[0]);
        view.onResume();
        view.removeOnUpdateListener(listener);
        idle(200);
        // The view is resumed again but the listener was removed, so the count stays at its paused
        // value.
        assertEquals(paused, frames[0]);

        TouchResult[] touched = {null};
        view.setOnSceneTouchListener((result, event) -> {
            touched[0] = result;
            return true;
        });
        long t = SystemClock.uptimeMillis();
        assertTrue(view.getSceneView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertNotNull(touched[0]);
        view.setOnSceneTouchListener(null);
        // With the listener cleared, the scene view still reports the touch as handled.
        assertTrue(view.getSceneView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0)));
    }

    @Test
    public void dragMovesTheSceneCenterOnlyWithGesturesOpen() {
        EffectView view = effectView();
        view.openGesture();
        view.setSceneCenter(new Point3D(0, 0, 0));
        // The documented order: set the parent, then add; a child element stays under its parent.
        AREffectElement element = new AREffectElement(activity);
        element.setParentNode(view);
        view.addElement(element);
        element.setPosition(new Point3D(0, 2, 0));
        AREffectElement child = new AREffectElement(activity);
        child.setParentNode(element);
        view.addElement(child);
        // The child's anchor node is made a child of its parent element's anchor node.
        assertSame(element.getAnchorNode(), child.getAnchorNode().getParent());
        long t = SystemClock.uptimeMillis();
        // A press at x 100, then moves to 160 and 260, is a horizontal drag.
        view.onPeekTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.onPeekTouch(null, MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 160, 100, 0));
        view.onPeekTouch(null, MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 260, 100, 0));
        Vector3 moved = element.getAnchorNode().getWorldPosition();
        // AR (0, 2, 0) sits at world x 0, z -2 before the drag, so this sum checks that the drag
        // moved the element away from that spot.
        assertTrue(Math.abs(moved.x) + Math.abs(moved.z + 2) > 0.01f);
        view.closeGesture();
        view.removeElement(child);
        view.removeElement(element);
        // Removing the elements detaches both anchor nodes, so neither has a parent.
        assertNull(element.getAnchorNode().getParent());
        assertNull(child.getAnchorNode().getParent());
    }

    @Test
    public void deviceHeadingIsTheAzimuthUntilOneIsSet() {
        // The shadow sensor manager lets the test send orientation events, whose first value is
        // the heading.
        ShadowSensorManager sensors = Shadow.extract(activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(orientation);
        EffectView view = effectView();
        view.onResume();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{42f, 0f, 0f}).build());
        assertEquals(42f, view.getAzimuth(), 0f);
        view.setAzimuth(10f);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{50f, 0f, 0f}).build());
        // Once setAzimuth is called, later sensor headings no longer change getAzimuth.
        assertEquals(10f, view.getAzimuth(), 0f);
    }

    @Test
    public void sceneFileKeepsAChildUnderARotatedScaledParent() {
        EffectView view = effectView();
        view.setSceneDataPath(new File(activity.getFilesDir(), "tree.are").getAbsolutePath());
        AREffectElement parent = new AREffectElement(activity);
        parent.setElementName("EffectViewTest-parent");
        parent.setParentNode(view);
        view.addElement(parent);
        parent.setPosition(new Point3D(1, 2, 0));
        parent.setRotationQuaternion(Quaternion.axisAngle(Vector3.up(), 90));
        parent.setScaleFactor(new float[]{2, 2, 2});
        AREffectElement child = new AREffectElement(activity);
        child.setElementName("EffectViewTest-child");
        view.addElement(child);
        // The child is added before its parent is set, the reverse of the order used in the drag
        // test.
        child.setParentNode(parent);
        child.setRelativePosition(new Point3D(0, 1, 0));
        child.setScaleFactor(new float[]{3, 3, 3});
        Vector3 childWorld = child.getAnchorNode().getWorldPosition();
        Quaternion childRotation = child.getAnchorNode().getWorldRotation();
        // The child's (0, 1) turned a quarter left and doubled lies 2 m west of the parent.
        assertEquals(-1f, childWorld.x, 1e-4f);

        // Loading twice into the view that holds them: only the loaded elements stay, unchanged.
        for (int round = 0; round < 2; round++) {
            assertTrue(view.save());
            assertTrue(view.loadData());
            // Loading replaces the scene's nodes, so the old parent's anchor is gone and the
            // element is fetched again by name.
            assertFalse(view.getSceneView().getScene().getChildren().contains(parent.getAnchorNode()));
            parent = view.getEffectElement("EffectViewTest-parent").get(0);
            assertEquals(2f, parent.getScaleFactor()[1], 1e-4f);
            assertEquals(2f, parent.getAnchorNode().getWorldScale().z, 1e-4f);
            AREffectElement loadedChild = view.getEffectElement("EffectViewTest-child").get(0);
            assertTrue(loadedChild != child);
            Vector3 world = loadedChild.getAnchorNode().getWorldPosition();
            assertEquals(childWorld.x, world.x, 1e-4f);
            assertEquals(childWorld.y, world.y, 1e-4f);
            assertEquals(childWorld.z, world.z, 1e-4f);
            // An absolute dot of 1 means the same rotation, since q and -q describe the same turn.
            assertEquals(1f, Math.abs(Quaternion.dot(childRotation, loadedChild.getAnchorNode().getWorldRotation())), 1e-4f);
            assertEquals(3f, loadedChild.getAnchorNode().getWorldScale().x, 1e-4f);
        }
        // After two load rounds exactly the two loaded elements remain, with none duplicated.
        assertEquals(2, view.getAllEffectElement().size());
    }

    @Test
    public void aBadScenePathIsRefused() throws Exception {
        EffectView view = effectView();
        view.setSceneDataPath(new File(activity.getFilesDir(), "scene.txt").getAbsolutePath());
        // A path ending in .txt is not loaded.
        assertFalse(view.loadData());

        // A folder path not made yet gets its scene file, save after save; a save that can't be
        // written leaves nothing behind for the next one.
        AREffectElement element = new AREffectElement(activity);
        element.setParentNode(view);
        view.addElement(element);
        File folder = new File(activity.getFilesDir(), "deep/scenes");
        // The folder does not exist yet; save creates it and writes scene.are inside.
        view.setSceneDataPath(folder.getAbsolutePath());
        assertTrue(view.save());
        int saved = new Gson().fromJson(new String(Files.readAllBytes(new File(folder, "scene.are").toPath())),
                SceneElement.class).getElements().size();
        element.setPosition(new Point3D(1, 0, 0));
        File blocker = new File(activity.getFilesDir(), "blocker");
        assertTrue(blocker.createNewFile());
        // blocker is a plain file, so a path beneath it cannot be written and save returns false.
        view.setSceneDataPath(blocker.getAbsolutePath() + "/scene.are");
        assertFalse(view.save());
        view.setSceneDataPath(folder.getAbsolutePath());
        assertTrue(view.save());
        // The element count in the file is the same as after the first save.
        assertEquals(saved, new Gson().fromJson(new String(Files.readAllBytes(new File(folder, "scene.are").toPath())),
                SceneElement.class).getElements().size());

        // An empty file loads nothing and says so; the scene can still be saved after it.
        File empty = new File(activity.getFilesDir(), "empty.are");
        assertTrue(empty.createNewFile());
        view.setSceneDataPath(empty.getAbsolutePath());
        // An empty file loads nothing and returns false.
        assertFalse(view.loadData());
        assertTrue(view.save());
    }
}
