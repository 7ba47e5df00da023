// Stand-in for the forked scene-graph renderer's Renderable: material, shadow flags and collision shape; nothing is drawn.
package com.google.are.sceneform.rendering;

import com.google.are.sceneform.collision.CollisionShape;

/**
 * Only stores these values, while the renderer's setters also mark it changed so its drawn
 * instances update.
 */
public abstract class Renderable {
    private Material material;
    private boolean shadowCaster = true;
    private boolean shadowReceiver = true;
    private CollisionShape collisionShape;

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public boolean isShadowCaster() {
        return shadowCaster;
    }

    public void setShadowCaster(boolean shadowCaster) {
        this.shadowCaster = shadowCaster;
    }

    public boolean isShadowReceiver() {
        return shadowReceiver;
    }

    public void setShadowReceiver(boolean shadowReceiver) {
        this.shadowReceiver = shadowReceiver;
    }

    public CollisionShape getCollisionShape() {
        return collisionShape;
    }

    public void setCollisionShape(CollisionShape collisionShape) {
        this.collisionShape = collisionShape;
    }
}
