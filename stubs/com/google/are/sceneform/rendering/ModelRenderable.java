// Stand-in for the forked scene-graph renderer's ModelRenderable: built from a RenderableDefinition (its material and a
// Box around its vertices), or the bytes read from its resource or Uri (a unit Box); a missing source fails the future.
package com.google.are.sceneform.rendering;

import com.google.are.sceneform.collision.Box;
import com.google.are.sceneform.math.Vector3;

import java.util.concurrent.CompletableFuture;

/**
 * Builds at once with nothing loaded or drawn; a source read as bytes gets a unit Box, where the
 * renderer takes bounds from the model.
 */
public class ModelRenderable extends Renderable {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends Sources.Builder<Builder> {
        private RenderableDefinition definition;

        public Builder setSource(RenderableDefinition definition) {
            this.definition = definition;
            return this;
        }

        /**
         * The flag is ignored here, though the renderer uses it to read the source as a Filament
         * glTF model.
         */
        public Builder setIsFilamentGltf(boolean isFilamentGltf) {
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            ModelRenderable renderable = new ModelRenderable();
            try {
                if (definition != null) {
                    renderable.setCollisionShape(bounds(definition));
                    if (!definition.getSubmeshes().isEmpty()) {
                        renderable.setMaterial(definition.getSubmeshes().get(0).getMaterial());
                    }
                } else {
                    renderable.data = read();
                    renderable.setCollisionShape(new Box(Vector3.one()));
                }
                return CompletableFuture.completedFuture(renderable);
            } catch (Exception e) {
                return Sources.failed(e);
            }
        }

        private static Box bounds(RenderableDefinition definition) {
            if (definition.getVertices().isEmpty()) {
                return new Box(Vector3.zero());
            }
            Vector3 min = new Vector3(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
            Vector3 max = min.negated();
            for (Vertex vertex : definition.getVertices()) {
                Vector3 p = vertex.getPosition();
                min.set(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
                max.set(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
            }
            return new Box(Vector3.subtract(max, min), Vector3.add(max, min).scaled(0.5f));
        }
    }
}
