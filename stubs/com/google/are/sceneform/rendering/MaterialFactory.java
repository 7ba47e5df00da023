// Stand-in for the forked scene-graph renderer's MaterialFactory: materials with a "color" or a "texture" parameter, made at once.
package com.google.are.sceneform.rendering;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

public class MaterialFactory {
    public static final String MATERIAL_COLOR = "color";
    public static final String MATERIAL_TEXTURE = "texture";

    private static CompletableFuture<Material> make(String name, Object value) {
        Material material = new Material(new byte[0]);
        if (value instanceof Color) {
            material.setFloat4(name, (Color) value);
        } else {
            material.setTexture(name, (Texture) value);
        }
        return CompletableFuture.completedFuture(material);
    }

    public static CompletableFuture<Material> makeOpaqueWithColor(Context context, Color color) {
        return make(MATERIAL_COLOR, color);
    }

    public static CompletableFuture<Material> makeTransparentWithColor(Context context, Color color) {
        return make(MATERIAL_COLOR, color);
    }

    public static CompletableFuture<Material> makeOpaqueWithTexture(Context context, Texture texture) {
        return make(MATERIAL_TEXTURE, texture);
    }

    public static CompletableFuture<Material> makeTransparentWithTexture(Context context, Texture texture) {
        return make(MATERIAL_TEXTURE, texture);
    }
}
