// Stand-in for the forked scene-graph renderer's RenderableDefinition: vertices and submeshes of a mesh.
package com.google.are.sceneform.rendering;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the vertices and each submesh's material only; triangle indices are dropped, so nothing
 * here tells which vertices a submesh uses, unlike the renderer.
 */
public class RenderableDefinition {
    private final List<Vertex> vertices;
    private final List<Submesh> submeshes;

    private RenderableDefinition(List<Vertex> vertices, List<Submesh> submeshes) {
        this.vertices = vertices;
        this.submeshes = submeshes;
    }

    public List<Vertex> getVertices() {
        return vertices;
    }

    public List<Submesh> getSubmeshes() {
        return submeshes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private List<Vertex> vertices = new ArrayList<>();
        private List<Submesh> submeshes = new ArrayList<>();

        public Builder setVertices(List<Vertex> vertices) {
            this.vertices = new ArrayList<>(vertices);
            return this;
        }

        public Builder setSubmeshes(List<Submesh> submeshes) {
            this.submeshes = new ArrayList<>(submeshes);
            return this;
        }

        public RenderableDefinition build() {
            return new RenderableDefinition(vertices, submeshes);
        }
    }

    public static class Submesh {
        private final Material material;

        private Submesh(Material material) {
            this.material = material;
        }

        public Material getMaterial() {
            return material;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private Material material;

            /** The triangles draw nothing, so they are not kept. */
            public Builder setTriangleIndices(List<Integer> triangleIndices) {
                return this;
            }

            public Builder setMaterial(Material material) {
                this.material = material;
                return this;
            }

            public Submesh build() {
                return new Submesh(material);
            }
        }
    }
}
