// Stand-in for the forked scene-graph renderer's Node (the renderer can't be had): a node of the scene
// tree with real local and world transforms, composed through its parents both ways. setParent keeps
// the local transform. Nothing is drawn.
package com.google.are.sceneform;

import android.view.MotionEvent;

import com.google.ar.core.Pose;
import com.google.are.sceneform.collision.CollisionShape;
import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.google.are.sceneform.rendering.Light;
import com.google.are.sceneform.rendering.Renderable;
import com.google.are.sceneform.rendering.RenderableInstance;

public class Node extends NodeParent {
    public interface OnTapListener {
        void onTap(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    public interface OnTouchListener {
        boolean onTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    private NodeParent parent;
    private final Vector3 localPosition = new Vector3();
    private final Quaternion localRotation = new Quaternion();
    private final Vector3 localScale = Vector3.one();
    private boolean enabled = true;
    private RenderableInstance renderableInstance;
    private CollisionShape collisionShape;
    private OnTapListener onTapListener;
    private OnTouchListener onTouchListener;

    public void setParent(NodeParent parent) {
        if (this.parent != null) {
            this.parent.detach(this);
        }
        this.parent = parent;
        if (parent != null) {
            parent.attach(this);
        }
    }

    /** The parent node, or null when the parent is the scene or there is none. */
    public Node getParent() {
        return parent instanceof Node ? (Node) parent : null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Enabled, and so are all its parents, up to a scene. */
    public boolean isActive() {
        if (!enabled) {
            return false;
        }
        return parent instanceof Scene || (parent instanceof Node && ((Node) parent).isActive());
    }

    public Vector3 getLocalPosition() {
        return new Vector3(localPosition);
    }

    public void setLocalPosition(Vector3 position) {
        localPosition.set(position);
    }

    public Quaternion getLocalRotation() {
        return new Quaternion(localRotation);
    }

    public void setLocalRotation(Quaternion rotation) {
        localRotation.set(rotation);
    }

    public Vector3 getLocalScale() {
        return new Vector3(localScale);
    }

    public void setLocalScale(Vector3 scale) {
        localScale.set(scale);
    }

    public Vector3 getWorldPosition() {
        Node p = getParent();
        return p == null ? getLocalPosition() : p.localToWorldPoint(localPosition);
    }

    public void setWorldPosition(Vector3 position) {
        Node p = getParent();
        setLocalPosition(p == null ? position : p.worldToLocalPoint(position));
    }

    public Quaternion getWorldRotation() {
        Node p = getParent();
        return p == null ? getLocalRotation() : Quaternion.multiply(p.getWorldRotation(), localRotation);
    }

    public void setWorldRotation(Quaternion rotation) {
        Node p = getParent();
        setLocalRotation(p == null ? rotation : Quaternion.multiply(p.getWorldRotation().inverted(), rotation));
    }

    public Vector3 getWorldScale() {
        Node p = getParent();
        return p == null ? getLocalScale() : multiply(p.getWorldScale(), localScale);
    }

    public void setWorldScale(Vector3 scale) {
        Node p = getParent();
        if (p == null) {
            setLocalScale(scale);
        } else {
            Vector3 s = p.getWorldScale();
            setLocalScale(new Vector3(scale.x / s.x, scale.y / s.y, scale.z / s.z));
        }
    }

    /** Places the node at an ARCore pose in the world. */
    public void setWorldPose(Pose pose) {
        setWorldPosition(new Vector3(pose.tx(), pose.ty(), pose.tz()));
        setWorldRotation(new Quaternion(pose.qx(), pose.qy(), pose.qz(), pose.qw()));
    }

    public Vector3 localToWorldPoint(Vector3 point) {
        Vector3 world = Vector3.add(getWorldPosition(),
                Quaternion.rotateVector(getWorldRotation(), multiply(getWorldScale(), point)));
        return world;
    }

    public Vector3 worldToLocalPoint(Vector3 point) {
        Vector3 local = Quaternion.rotateVector(getWorldRotation().inverted(),
                Vector3.subtract(point, getWorldPosition()));
        Vector3 s = getWorldScale();
        return new Vector3(local.x / s.x, local.y / s.y, local.z / s.z);
    }

    public RenderableInstance setRenderable(Renderable renderable) {
        renderableInstance = renderable == null ? null : new RenderableInstance(renderable);
        if (renderable != null && renderable.getCollisionShape() != null) {
            collisionShape = renderable.getCollisionShape();
        }
        return renderableInstance;
    }

    public RenderableInstance getRenderableInstance() {
        return renderableInstance;
    }

    /** Nothing is lit, so the light is not kept. */
    public void setLight(Light light) {
    }

    public CollisionShape getCollisionShape() {
        return collisionShape;
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    /** Hands a touch to the node's touch listener, and a tap (a pointer going up) to its tap listener. */
    public boolean dispatchTouchEvent(HitTestResult hitTestResult, MotionEvent motionEvent) {
        boolean handled = onTouchListener != null && onTouchListener.onTouch(hitTestResult, motionEvent);
        // A tap here is any ACTION_UP that the touch listener leaves unhandled, with no matching
        // down and no slop check. Sceneform instead fires onTap only when the pointer goes down
        // and comes up on the same node.
        if (!handled && onTapListener != null && motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            onTapListener.onTap(hitTestResult, motionEvent);
            handled = true;
        }
        return handled;
    }

    private static Vector3 multiply(Vector3 a, Vector3 b) {
        return new Vector3(a.x * b.x, a.y * b.y, a.z * b.z);
    }
}
