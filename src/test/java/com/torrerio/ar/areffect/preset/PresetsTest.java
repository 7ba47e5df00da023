/*
 * Exercises the preset scene objects under Robolectric: shapes, measured geometries, lights,
 * particles, freehand drawing, on-screen measuring, a screen marker and hit catching. Each object
 * is parented to an AREffectElement attached to an effect view whose device location is fixed at
 * longitude 116, latitude 40. The tests count the children of the parent's anchor node before and
 * after a call, and that is how they see what the call added or removed. Tests that need frames
 * resume the scene view, advance the main looper by 50 ms, then pause the view again.
 */
package com.torrerio.ar.areffect.preset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.are.sceneform.Camera;
import com.google.are.sceneform.Node;
import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.AREffectElement;
import com.torrerio.ar.areffect.AREffectView;
import com.torrerio.ar.areffect.EffectView;
import com.torrerio.ar.areffect.Location;
import com.torrerio.ar.areffect.component.UAVMeasureAction;
import com.torrerio.ar.areffect.component.UAVMeasureController;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresetsTest {
    /**
     * JUnit makes a fresh instance of the class for each test method, so each test gets a newly
     * built activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sets the device location before attaching the element, so the longitude and latitude checks
     * below have a known reference position.
     */
    private AREffectElement element(EffectView view) {
        view.setDeviceLocation(new Location(116.0, 40.0, 0));
        AREffectElement element = new AREffectElement(activity);
        element.setParentNode(view);
        return element;
    }

    /**
     * Groups the flat values into points of three; a length that is not a multiple of three runs
     * past the end of the array on the last group.
     */
    private static List<Point3D> points(float... xyz) {
        List<Point3D> points = new ArrayList<>();
        for (int i = 0; i < xyz.length; i += 3) {
            points.add(new Point3D(xyz[i], xyz[i + 1], xyz[i + 2]));
        }
        return points;
    }

    @Test
    public void shapesDrawANodeEachAndClearThem() {
        AREffectElement parent = element(new EffectView(activity));
        Shape shape = new Shape(BaseShape.MatType.OPAQUE);
        shape.setParentNode(parent);
        shape.drawPolygon(BaseShape.Mode.TRIANGLES, points(0, 0, 0, 1, 0, 0, 0, 1, 0));
        shape.drawPolygon(BaseShape.Mode.TRIANGLES, points(0, 0, 1, 1, 0, 1, 0, 1, 1));
        shape.drawLine(new Point3D(0, 0, 0), new Point3D(0, 2, 0));
        List<Node> children = parent.getAnchorNode().getChildren();
        // Each of the three drawPolygon and drawLine calls adds one child to the parent's anchor
        // node, and clear removes all of them.
        assertEquals(3, children.size());
        shape.clear();
        assertTrue(parent.getAnchorNode().getChildren().isEmpty());
    }

    @Test
    public void geometriesMeasureTheirParts() {
        EffectView view = new EffectView(activity);
        AREffectElement parent = element(view);
        ARGeoLine line = new ARGeoLine();
        line.setParentNode(parent);
        line.addPart(points(0, 0, 0, 3, 4, 0, 3, 4, 12));
        // The length is summed segment by segment: 5 from (0,0,0) to (3,4,0), then 12 straight up
        // to (3,4,12), giving 17.
        assertEquals(17f, line.getPartLength(0), 1e-4f);

        ARGeoRegion region = new ARGeoRegion();
        region.setParentNode(parent);
        region.addPart(points(0, 0, 0, 4, 0, 0, 4, 3, 0, 0, 3, 0, 0, 0, 0));
        // The ring is a 4 by 3 rectangle closed by repeating its first point, so its area is 12
        // and its centre x lies halfway along the 4 m side.
        assertEquals(12f, region.getPartArea(0), 1e-3f);
        assertEquals(2f, region.getPartCenterPoint(0).x, 1e-5f);

        ARGeoPoint point = new ARGeoPoint();
        point.setParentNode(parent);
        point.addPart(new Point3D(0, 0, 0));
        point.addPart(new Point3D(10, 0, 0));
        point.removePart(0);
        // Removing part 0 shifts the second point down, so part 0 is now (10,0,0).
        assertEquals(point.getPartPoint3D(0).x, 10f, 0f);
        // A point 10 m along +x converts to a longitude above the device's 116, so +x points east.
        assertTrue(point.getPartPoint2D(0).getX() > 116.0);
        point.clear();
        point.addPart(new Point3D(0, 20, 0));
        // After clear, part numbering starts again at 0.
        assertEquals(1, point.getPartPoint3Ds(0).size());
        point.addPart(new Point3D(0, 30, 0));
        point.removeLastPoint3D();
        // removeLastPoint3D drops the point just added, leaving only the (0,20,0) point.
        assertEquals(1, point.getGeoPoint().size());

        ARGeoDottedLine dotted = new ARGeoDottedLine();
        dotted.setParentNode(parent);
        dotted.addPart(points(0, 0, 0, 2, 0, 0));
        int firstPartNodes = parent.getAnchorNode().getChildren().size();
        dotted.addPart(points(0, 5, 0, 2, 5, 0));
        assertEquals(2, dotted.getPartCount());
        // Both dashed parts are 2 m long, yet the second adds fewer children to the anchor node
        // than the first did.
        assertTrue(parent.getAnchorNode().getChildren().size() < 2 * firstPartNodes);

        ARGeoVerticalRegion wall = new ARGeoVerticalRegion();
        wall.setParentNode(parent);
        wall.addParts(points(0, 0, 0, 1, 0, 0, 2, 0, 0), 3);
        wall.addParts(points(0, 9, 0, 1, 9, 0), 3);
        // The two addParts calls together make three parts, and the second argument is the same
        // for both.
        assertEquals(3, wall.getPartCount());
        // Removing part 1 takes the count from three down to one, and the wall's outline line is
        // left with a single part.
        assertTrue(wall.removePart(1));
        assertEquals(1, wall.getPartCount());
        assertEquals(1, wall.getGeoLine().getPartCount());

        // A region given by longitude/latitude lies where the points are: east of the device is +x.
        ARGeoRegion2 region2 = new ARGeoRegion2();
        // The ring is closed by repeating its first point. At latitude 40, 0.001 degrees of
        // longitude is about 85 m, so the centre, near longitude 116.00167, lies well over 50 m
        // east of the device. Its latitude above 40 puts it at positive y, to the north.
        region2.setParentNode(parent);
        Point2Ds ring = new Point2Ds();
        ring.add(new Point2D(116.001, 40.0));
        ring.add(new Point2D(116.002, 40.0));
        ring.add(new Point2D(116.002, 40.001));
        ring.add(new Point2D(116.001, 40.0));
        region2.drawRegion(0, new Location(116.0, 40.0, 0), new GeoRegion(ring));
        assertTrue(region2.getPartCenterPoint(0).x > 50);
        assertTrue(region2.getPartCenterPoint(0).y > 0);
        // This count is taken after the region was drawn from coordinates, so the next two steps
        // can be measured against it.
        int regionNodes = parent.getAnchorNode().getChildren().size();
        region2.addPart(points(0, 0, 0, 4, 0, 0, 0, 3, 0));
        assertEquals(regionNodes + 1, parent.getAnchorNode().getChildren().size());
        // Drawn from points, the region takes the place of its parts.
        region2.drawRegion(points(0, 0, 0, 4, 0, 0, 0, 3, 0));
        assertEquals(1, region2.getPartCount());
        // Redrawing from points removes the node that addPart added and leaves a single part.
        assertEquals(regionNodes, parent.getAnchorNode().getChildren().size());

        // A prism's outline stands on the prism, under the prism's parent element.
        ARGeoPrism prism = new ARGeoPrism();
        prism.setParentNode(parent);
        prism.setOutLine(new Shape(BaseShape.MatType.OPAQUE));
        // The scene root's children are counted before the part is added; the check below shows
        // that the outline does not land on the scene root.
        int sceneNodes = view.getSceneView().getScene().getChildren().size();
        prism.addPart(points(0, 0, 0, 2, 0, 0, 2, 2, 0, 0, 0, 0), 2);
        assertEquals(sceneNodes, view.getSceneView().getScene().getChildren().size());

        // A part added before the outline was set takes no other part's outline when removed.
        AREffectElement prismParent = element(view);
        ARGeoPrism later = new ARGeoPrism();
        later.setParentNode(prismParent);
        later.addPart(points(0, 0, 0, 2, 0, 0, 2, 2, 0, 0, 0, 0), 2);
        // prismParent is new, so this count is exactly what the plain part added.
        int plainPart = prismParent.getAnchorNode().getChildren().size();
        later.setOutLine(new Shape(BaseShape.MatType.OPAQUE));
        later.addPart(points(5, 0, 0, 7, 0, 0, 7, 2, 0, 5, 0, 0), 2);
        int bothParts = prismParent.getAnchorNode().getChildren().size();
        assertTrue(later.removePart(0));
        // Removing part 0 takes away just the nodes it added, while the outline nodes that came
        // with part 1 stay.
        assertEquals(bothParts - plainPart, prismParent.getAnchorNode().getChildren().size());
    }

    @Test
    public void lightingClampsItsColourTemperature() {
        Lighting lighting = new Lighting(Lighting.Type.SPOTLIGHT);
        lighting.setParentNode(element(new EffectView(activity)));
        // setColorTemperature returns the light itself, so the read chains onto it; 20000 comes
        // back as 10000 and 500 as 1000.
        assertEquals(10000f, lighting.setColorTemperature(20000).getColorTemperature(), 0f);
        assertEquals(1000f, lighting.setColorTemperature(500).getColorTemperature(), 0f);
        // Shadows can be set before the light is placed.
        Lighting shadowed = new Lighting(Lighting.Type.SPOTLIGHT).setEnableShadows(true);
        // The test passes if attaching a light whose shadows were enabled beforehand does not
        // throw.
        shadowed.setParentNode(element(new EffectView(activity)));
    }

    @Test
    public void particlesAndFlowsFollowThePath() {
        EffectView view = new EffectView(activity);
        BunchParticle bunch = new BunchParticle();
        bunch.setParentNode(element(view));
        bunch.setPoints(new Point3D(0, 0, 0), new Point3D(0, 10, 0), 2);
        // From 0 to 10 at a spacing of 2 gives points at 0, 2, 4, 6, 8 and 10, six with both ends
        // included.
        assertEquals(6, bunch.getPoints().size());
        bunch.setRotationAxis(null);
        bunch.setCount(3);
        // A layout resource is used as the particle in VIEW mode; this call is checked only for
        // running without error.
        bunch.generateParticle(com.torrerio.ar.R.layout.ar_video_key_1920x1080, BunchParticle.ParticleType.VIEW);

        FlowElement flow = new FlowElement();
        flow.setParentNode(element(view));
        flow.setPoints(new Point3D(0, 0, 0), new Point3D(4, 0, 0), 1);
        flow.generateAnimation(new AREffectElement(activity));
        // 4 m at a spacing of 1 gives five points, both ends included.
        assertEquals(5, flow.getPoints().size());
        assertFalse(flow.getElementList().isEmpty());
    }

    @Test
    public void drawingALineThenSavingItKeepsItsPointsUntilClearAll() {
        AREffectElement parent = element(new EffectView(activity));
        ARDynamicGeometry drawing = new ARDynamicGeometry(parent)
                .setLineStyle(new ShapeStyle().setRadius(0.05f));
        drawing.addPoint(new Point3D(0, 0, 0));
        drawing.addPoint(new Point3D(0, 5, 0));
        // Saving the two-point line returns true and starts a new current object, so the next
        // point does not reach the saved line.
        assertTrue(drawing.saveCurrentObj());
        drawing.addPoint(new Point3D(7, 7, 7));
        ARGeoLine saved = (ARGeoLine) drawing.getObj(0, ARGeometry.ARGeometryType.LINE);
        assertEquals(2, saved.getPartPoint3Ds(0).size());
        // 5 is the distance from (0,0,0) to (0,5,0); the later (7,7,7) point is not part of it.
        assertEquals(5f, saved.getPartLength(0), 1e-5f);
        // Removes the (7,7,7) point from the current, unsaved object.
        assertTrue(drawing.delLastPoint());
        drawing.clearAll();
        // clearAll also releases the geometry of objects already saved, so the saved line's
        // getGeoLine is null afterwards.
        assertNull(saved.getGeoLine());
    }

    @Test
    public void measuringTakesTheHeightAboveTheBasePlaneAndTheAreaOfThreePoints() {
        AREffectView view = new AREffectView(activity);
        activity.setContentView(view);
        // Draining the main looper lets the view lay out before the camera is used for screen
        // projections.
        shadowOf(Looper.getMainLooper()).idle();
        // The base plane at -10 matches the foot of the pole tapped below.
        view.setBasePlaneHeight(-10);
        Camera camera = view.getSceneView().getScene().getCamera();
        // The camera sits 2 up in scene space, which is a height of 2 in the Point3D terms that
        // tap uses.
        camera.setWorldPosition(new Vector3(0, 2, 0));
        // The call-outs are the text views that the controller inflates.
        List<TextView> labels = new ArrayList<>();
        // Every tag the inflater meets becomes a plain TextView, recorded in order, so whatever
        // layout the controller inflates, the last entry is the newest call-out. The four-argument
        // method forwards to the three-argument one.
        LayoutInflater.from(activity).setFactory2(new LayoutInflater.Factory2() {
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return onCreateView(name, context, attrs);
            }

            public View onCreateView(String name, Context context, AttributeSet attrs) {
                labels.add(new TextView(context, attrs));
                return labels.get(labels.size() - 1);
            }
        });
        UAVMeasureController controller = new UAVMeasureController(view, android.R.layout.simple_list_item_1);
        // A 4 m pole 20 m ahead, tapped at its foot and its top.
        controller.setUAVMeasureActionType(UAVMeasureAction.HEIGHT);
        tap(controller, camera, points(0, 20, -10, 0, 20, -6));
        String height = labels.get(labels.size() - 1).getText().toString();
        // Everything but digits and dots is stripped before parsing. The expected 4 is -6 minus
        // -10, and 0.15 leaves room for the screen projection round trip.
        assertEquals(4, Float.parseFloat(height.replaceAll("[^0-9.]", "")), 0.15);

        controller.setUAVMeasureActionType(UAVMeasureAction.AREA);
        tap(controller, camera, points(0, 20, -10, 4, 20, -10, 0, 23, -10));
        // The three taps form a right triangle with legs 4 and 3 on the plane -10, so the area is
        // 4 × 3 / 2 = 6, shown with two decimals and the unit.
        assertEquals("6.00 m²", labels.get(labels.size() - 1).getText().toString());
    }

    /**
     * Maps each Point3D (x, y, z) into scene space as (x, z, -y), so z is height and y runs ahead
     * along the scene's -Z. It then projects each point to the screen and taps there, as a finger
     * on the screen would.
     */
    private static void tap(UAVMeasureController controller, Camera camera, List<Point3D> points) {
        for (Point3D p : points) {
            Vector3 screen = camera.worldToScreenPoint(new Vector3(p.x, p.z, -p.y));
            controller.addPoint(screen.x, screen.y);
        }
    }

    @Test
    public void markerFollowsThePointOnEachFrame() throws Exception {
        AREffectView view = new AREffectView(activity);
        RelativeLayout root = new RelativeLayout(activity);
        root.addView(view);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        ScreenTarget target = new ScreenTarget(view);
        View marker = new View(activity);
        root.addView(marker);
        // The marker is 20 by 20 px; the bottom-edge check below subtracts that height.
        target.setMarkerParams(20, 20);
        target.loadMarker(marker);
        // Straight ahead of the camera, then far to its left.
        target.setPosition(new Point3D(0, 5, 0));
        target.setVisible(true);
        // Single-element arrays let the anonymous listener record the last side and screen point
        // it was called with.
        int[][] seen = new int[1][];
        String[] side = new String[1];
        target.addUpdateListener(new ScreenTarget.OnUpdateListener() {
            public void onUpdateLeft(int[] p) { side[0] = "left"; seen[0] = p; }
            public void onUpdateRight(int[] p) { side[0] = "right"; seen[0] = p; }
            public void onUpdateTop(int[] p) { side[0] = "top"; seen[0] = p; }
            public void onUpdateBottom(int[] p) { side[0] = "bottom"; seen[0] = p; }
            public void onUpdateCenter(int[] p) { side[0] = "center"; seen[0] = p; }
        });
        // Resuming the scene view and advancing the looper by 50 ms gives the target frames in
        // which to call the listener.
        view.getArSceneView().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("center", side[0]);
        // Without centre mode the marker shows only for a point off the screen.
        assertEquals(View.GONE, marker.getVisibility());
        // A point 50 m to the left at only 5 m ahead falls outside the view, on its left side.
        target.setPosition(new Point3D(-50, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("left", side[0]);
        assertEquals(View.VISIBLE, marker.getVisibility());
        // A point below the screen pins the marker to the bottom edge.
        target.setPosition(new Point3D(0, 5, -50));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("bottom", side[0]);
        // The top margin is the view height less the marker's 20 px, so the marker's lower edge
        // rests on the bottom of the screen.
        assertEquals(view.getHeight() - 20, ((RelativeLayout.LayoutParams) marker.getLayoutParams()).topMargin);
        view.getArSceneView().pause();
    }

    @Test
    public void catchManagerFindsTheWallAtTheCurrentPosition() throws Exception {
        AREffectView view = new AREffectView(activity);
        AREffectElement parent = element(view);
        ARGeoVerticalRegion wall = new ARGeoVerticalRegion();
        wall.setParentNode(parent);
        // The wall runs from x = -1 to x = 1 in the plane y = 5, starting at height -1.
        wall.addParts(points(-1, 5, -1, 1, 5, -1), 3);
        List<List<ARCatchObject>> caught = new ArrayList<>();
        // Both hooks are left empty because the test reads only what reaches the listener.
        BaseCatchManager manager = new BaseCatchManager() {
            @Override
            protected void updateBeforeCatch() {
            }

            @Override
            protected void updateAfterCatch(List<ARCatchObject> objects) {
            }
        };
        manager.bindView(view);
        manager.addObject(wall);
        manager.setActionType(BaseCatchManager.ActionType.MULTIPLE_PARTS);
        // Each catch appends its result list, so the last entry is the latest catch.
        manager.addListener(caught::add);
        manager.setCurrentPosition(new Point3D(0, 2, 0.2f));
        view.getArSceneView().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        view.getArSceneView().pause();
        ARCatchObject hit = caught.get(caught.size() - 1).get(0);
        assertSame(wall, hit.getArGeometry());
        // The caught point lies on the wall's plane y = 5, 3 m ahead of the current position.
        assertEquals(5f, hit.getResultPoint().y, 1e-4f);
        assertEquals(0.5f, hit.getResultPoint().z, 1e-4f);

        // A vertex 50 m away is caught within the default tolerance of 100.
        manager.setActionType(BaseCatchManager.ActionType.SINGLE_POINT);
        manager.setCurrentPosition(new Point3D(-1, 55, -1));
        caught.clear();
        view.getArSceneView().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        view.getArSceneView().pause();
        assertEquals(5f, caught.get(caught.size() - 1).get(0).getResultPoint().y, 1e-4f);
    }

    @Test
    public void lineMeetsPlaneInEitherOrderAndToleranceCountsAtEdges() {
        List<Point3D> ground = points(0, 0, 0, 1, 0, 0, 0, 1, 0);
        Point3D camera = new Point3D(1, 1, 2);
        Point3D ray = new Point3D(1, 2, 1);
        // The three points span the plane z = 0. From (1,1,2) toward (1,2,1), z falls by 1 for
        // each 1 gained in y, so the line meets the plane after two steps, at (1,3,0).
        Point3D hit = PresetUtils.correctHitPoint(camera, ray, ground);
        Point3D reversed = PresetUtils.correctHitPoint(ray, camera, ground);
        assertEquals(3f, hit.y, 1e-5f);
        assertEquals(0f, hit.z, 1e-5f);
        assertEquals(hit.y, reversed.y, 1e-5f);
        // Both points are at z = 1, so the line runs parallel to the plane, never meets it, and
        // gives null.
        assertNull(PresetUtils.correctHitPoint(new Point3D(0, 0, 1), new Point3D(1, 0, 1), ground));

        List<Point3D> square = points(0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 0, 0, 0);
        // 1.005 is within the 0.01 tolerance of the edge x = 1 and counts as inside; 1.05 is not.
        // (0.5, 0.5, 0.5) lies inside in x and y but off the plane, so it is rejected.
        assertTrue(PresetUtils.isInPolygon(new Point3D(1.005f, 0.5f, 0), square, 0.01f));
        assertFalse(PresetUtils.isInPolygon(new Point3D(1.05f, 0.5f, 0), square, 0.01f));
        assertFalse(PresetUtils.isInPolygon(new Point3D(0.5f, 0.5f, 0.5f), square, 0.01f));

        List<Point3D> spaced = PresetUtils.genNewPointsBySpacingDistance(new Point3D(0, 0, 0), new Point3D(0, 0, 5), 2);
        // 5 m at a spacing of 2 gives four points, that is three equal steps of 5/3, so the second
        // point sits near 1.6667.
        assertEquals(4, spaced.size());
        // The returned list accepts add, so callers can extend it.
        spaced.add(new Point3D());
        assertEquals(1.6667f, spaced.get(1).z, 1e-3f);
    }
}
