// Stand-in for the forked scene-graph renderer's MaterialFactory: materials made at once.
package com.google.are.sceneform.rendering;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

/**
 * Ignores the colour and texture given; the renderer's factory sets them on the material.
 */
public class MaterialFactory {

    public static CompletableFuture<Material> makeOpaqueWithColor(Context context, Color color) {
        return CompletableFuture.completedFuture(new Material());
    }

    public static CompletableFuture<Material> makeTransparentWithColor(Context context, Color color) {
        return CompletableFuture.completedFuture(new Material());
    }

    public static CompletableFuture<Material> makeOpaqueWithTexture(Context context, Texture texture) {
        return CompletableFuture.completedFuture(new Material());
    }
}
