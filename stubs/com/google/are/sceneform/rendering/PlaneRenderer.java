// Stand-in for the forked scene-graph renderer's PlaneRenderer: keeps its visibility and its material.
package com.google.are.sceneform.rendering;

import java.util.concurrent.CompletableFuture;

public class PlaneRenderer {
    private final CompletableFuture<Material> material = CompletableFuture.completedFuture(new Material());
    private boolean visible = true;

    public CompletableFuture<Material> getMaterial() {
        return material;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
