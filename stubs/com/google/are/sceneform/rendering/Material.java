// Stand-in for the forked scene-graph renderer's Material: the bytes of its source and its named parameters and textures.
package com.google.are.sceneform.rendering;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;

public class Material {
    private final byte[] data;
    private final HashMap<String, Object> parameters = new HashMap<>();

    Material(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public Material makeCopy() {
        Material copy = new Material(data);
        copy.parameters.putAll(parameters);
        return copy;
    }

    /** The value set under the name, or null. */
    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public void setBoolean(String name, boolean value) {
        parameters.put(name, value);
    }

    public void setFloat(String name, float value) {
        parameters.put(name, value);
    }

    public void setFloat3(String name, float x, float y, float z) {
        parameters.put(name, new float[]{x, y, z});
    }

    public void setFloat4(String name, Color color) {
        parameters.put(name, new Color(color));
    }

    public void setTexture(String name, Texture texture) {
        parameters.put(name, texture);
    }

    public void setExternalTexture(String name, ExternalTexture texture) {
        parameters.put(name, texture);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends Sources.Builder<Builder> {

        public CompletableFuture<Material> build() {
            try {
                return CompletableFuture.completedFuture(new Material(read()));
            } catch (Exception e) {
                return Sources.failed(e);
            }
        }
    }
}
