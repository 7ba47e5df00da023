// Stand-in for the forked scene-graph renderer's Scene (the renderer can't be had): the root of the node
// tree with its camera. Update listeners run once a frame of the scene view's frame loop; a touch goes to
// the peek listeners, then to the nearest hit node (up through its parents), then to the touch listener.
package com.google.are.sceneform;

import android.view.MotionEvent;

import com.google.are.sceneform.collision.Box;
import com.google.are.sceneform.collision.CollisionShape;
import com.google.are.sceneform.collision.Ray;
import com.google.are.sceneform.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {
    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    public interface OnTouchListener {
        boolean onSceneTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    public interface OnPeekTouchListener {
        void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    private final Camera camera;
    private final ArrayList<OnUpdateListener> onUpdateListeners = new ArrayList<>();
    private final ArrayList<OnPeekTouchListener> onPeekTouchListeners = new ArrayList<>();
    private OnTouchListener onTouchListener;

    protected Scene(SceneView view) {
        camera = new Camera(view);
    }

    public Camera getCamera() {
        return camera;
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        onUpdateListeners.add(listener);
    }

    public void removeOnUpdateListener(OnUpdateListener listener) {
        onUpdateListeners.remove(listener);
    }

    public void setOnTouchListener(OnTouchListener listener) {
        onTouchListener = listener;
    }

    public void addOnPeekTouchListener(OnPeekTouchListener listener) {
        if (!onPeekTouchListeners.contains(listener)) {
            onPeekTouchListeners.add(listener);
        }
    }

    public void removeOnPeekTouchListener(OnPeekTouchListener listener) {
        onPeekTouchListeners.remove(listener);
    }

    /**
     * The flag is ignored in this stub. In Sceneform it switches the scene to HDR light
     * estimation.
     */
    public void setUseHdrLightEstimate(boolean useHdrLightEstimate) {
    }

    void dispatchUpdate(FrameTime frameTime) {
        for (OnUpdateListener listener : new ArrayList<>(onUpdateListeners)) {
            listener.onUpdate(frameTime);
        }
    }

    /** The nearest active node with a collision shape that the ray hits; an empty result where none is. */
    public HitTestResult hitTest(Ray ray) {
        HitTestResult result = new HitTestResult();
        for (Node node : allNodes()) {
            CollisionShape shape = node.getCollisionShape();
            if (shape == null || !node.isActive()) {
                continue;
            }
            Vector3 origin = node.worldToLocalPoint(ray.getOrigin());
            Vector3 through = node.worldToLocalPoint(ray.getPoint(1));
            Ray local = new Ray(origin, Vector3.subtract(through, origin));
            float localDistance = shape.rayIntersection(local);
            if (localDistance < 0) {
                continue;
            }
            Vector3 point = node.localToWorldPoint(local.getPoint(localDistance));
            float distance = Vector3.subtract(point, ray.getOrigin()).length();
            if (distance < result.getDistance()) {
                result.setNode(node);
                result.setDistance(distance);
                result.setPoint(point);
            }
        }
        return result;
    }

    public HitTestResult hitTest(MotionEvent motionEvent) {
        return hitTest(camera.screenPointToRay(motionEvent.getX(), motionEvent.getY()));
    }

    /** A node whose box overlaps the node's box in world space, or null. */
    public Node overlapTest(Node node) {
        float[] bounds = worldBounds(node);
        if (bounds == null) {
            return null;
        }
        for (Node other : allNodes()) {
            float[] o = other == node ? null : worldBounds(other);
            // Only Box shapes count here, and each is widened to its axis-aligned box in world
            // space. Rotated boxes can therefore overlap here where Sceneform's test of the shapes
            // themselves would find no overlap.
            if (o != null && other.isActive() && bounds[0] <= o[3] && o[0] <= bounds[3]
                    && bounds[1] <= o[4] && o[1] <= bounds[4] && bounds[2] <= o[5] && o[2] <= bounds[5]) {
                return other;
            }
        }
        return null;
    }

    boolean onTouchEvent(MotionEvent motionEvent) {
        HitTestResult hitTestResult = hitTest(motionEvent);
        for (OnPeekTouchListener listener : new ArrayList<>(onPeekTouchListeners)) {
            listener.onPeekTouch(hitTestResult, motionEvent);
        }
        for (Node node = hitTestResult.getNode(); node != null; node = node.getParent()) {
            if (node.dispatchTouchEvent(hitTestResult, motionEvent)) {
                return true;
            }
        }
        return onTouchListener != null && onTouchListener.onSceneTouch(hitTestResult, motionEvent);
    }

    /** Every node under the scene. */
    protected List<Node> allNodes() {
        ArrayList<Node> nodes = new ArrayList<>();
        collect(this, nodes);
        return nodes;
    }

    private static void collect(NodeParent parent, List<Node> nodes) {
        for (Node child : parent.getChildren()) {
            nodes.add(child);
            collect(child, nodes);
        }
    }

    /** min x, y, z then max x, y, z of the node's box corners in world space. */
    private static float[] worldBounds(Node node) {
        if (!(node.getCollisionShape() instanceof Box)) {
            return null;
        }
        Box box = (Box) node.getCollisionShape();
        Vector3 half = box.getSize().scaled(0.5f);
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < 8; i++) {
            Vector3 corner = Vector3.add(box.getCenter(), new Vector3(
                    (i & 1) == 0 ? -half.x : half.x, (i & 2) == 0 ? -half.y : half.y, (i & 4) == 0 ? -half.z : half.z));
            Vector3 w = node.localToWorldPoint(corner);
            float[] c = {w.x, w.y, w.z};
            for (int k = 0; k < 3; k++) {
                b[k] = Math.min(b[k], c[k]);
                b[k + 3] = Math.max(b[k + 3], c[k]);
            }
        }
        return b;
    }
}
