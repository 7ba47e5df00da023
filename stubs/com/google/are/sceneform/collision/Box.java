// Stand-in for the forked scene-graph renderer's Box collision shape: an axis-aligned box in local space.
package com.google.are.sceneform.collision;

import com.google.are.sceneform.math.Vector3;

public class Box extends CollisionShape {
    private Vector3 size;
    private final Vector3 center;

    public Box(Vector3 size) {
        this(size, Vector3.zero());
    }

    public Box(Vector3 size, Vector3 center) {
        this.size = new Vector3(size);
        this.center = new Vector3(center);
    }

    public Vector3 getSize() {
        return new Vector3(size);
    }

    public void setSize(Vector3 size) {
        this.size = new Vector3(size);
    }

    public Vector3 getCenter() {
        return new Vector3(center);
    }

    @Override
    public float rayIntersection(Ray ray) {
        Vector3 o = ray.getOrigin();
        Vector3 d = ray.getDirection();
        float[] origin = {o.x, o.y, o.z};
        float[] direction = {d.x, d.y, d.z};
        float[] min = {center.x - size.x / 2, center.y - size.y / 2, center.z - size.z / 2};
        float[] max = {center.x + size.x / 2, center.y + size.y / 2, center.z + size.z / 2};
        float near = 0;
        float far = Float.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(direction[i]) < 1e-9f) {
                if (origin[i] < min[i] || origin[i] > max[i]) {
                    return -1;
                }
                continue;
            }
            float t1 = (min[i] - origin[i]) / direction[i];
            float t2 = (max[i] - origin[i]) / direction[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) {
                return -1;
            }
        }
        return near;
    }
}
