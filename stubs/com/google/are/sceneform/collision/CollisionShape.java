// Stand-in for the forked scene-graph renderer's CollisionShape: a shape in a node's local space.
package com.google.are.sceneform.collision;

public abstract class CollisionShape {
    /** The distance along the local ray to where it enters the shape, or -1 where it misses. */
    public abstract float rayIntersection(Ray localRay);
}
