// Stand-in for the forked scene-graph renderer's Vertex: its position (normals and texture coordinates draw nothing).
package com.google.are.sceneform.rendering;

import com.google.are.sceneform.math.Vector3;

/**
 * The renderer's Vertex also returns its normal, UV and colour, but these setters store nothing.
 */
public class Vertex {
    private final Vector3 position;

    private Vertex(Builder builder) {
        position = builder.position;
    }

    public Vector3 getPosition() {
        return position;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class UvCoordinate {

        public UvCoordinate(float x, float y) {
        }
    }

    public static class Builder {
        private Vector3 position = Vector3.zero();

        public Builder setPosition(Vector3 position) {
            this.position = new Vector3(position);
            return this;
        }

        public Builder setNormal(Vector3 normal) {
            return this;
        }

        public Builder setUvCoordinate(UvCoordinate uvCoordinate) {
            return this;
        }

        public Vertex build() {
            return new Vertex(this);
        }
    }
}
