// Stand-in for the forked scene-graph renderer's Material: read from its source; its parameters draw nothing, so none is kept.
package com.google.are.sceneform.rendering;

import java.util.concurrent.CompletableFuture;

public class Material {

    public void setFloat(String name, float value) {
    }

    public void setFloat4(String name, Color color) {
    }

    public void setTexture(String name, Texture texture) {
    }

    public void setExternalTexture(String name, ExternalTexture texture) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends Sources.Builder<Builder> {

        /** Fails where the source can't be read. */
        public CompletableFuture<Material> build() {
            try {
                read();
                return CompletableFuture.completedFuture(new Material());
            } catch (Exception e) {
                return Sources.failed(e);
            }
        }
    }
}
