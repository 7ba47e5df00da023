// Stand-in for the forked scene-graph renderer's Vertex: position, normal and texture coordinate.
package com.google.are.sceneform.rendering;

import com.google.are.sceneform.math.Vector3;

public class Vertex {
    private final Vector3 position;
    private final Vector3 normal;
    private final UvCoordinate uvCoordinate;

    private Vertex(Builder builder) {
        position = builder.position;
        normal = builder.normal;
        uvCoordinate = builder.uvCoordinate;
    }

    public Vector3 getPosition() {
        return position;
    }

    public Vector3 getNormal() {
        return normal;
    }

    public UvCoordinate getUvCoordinate() {
        return uvCoordinate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class UvCoordinate {
        public float x;
        public float y;

        public UvCoordinate(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class Builder {
        private Vector3 position = Vector3.zero();
        private Vector3 normal;
        private UvCoordinate uvCoordinate;

        public Builder setPosition(Vector3 position) {
            this.position = new Vector3(position);
            return this;
        }

        public Builder setNormal(Vector3 normal) {
            this.normal = new Vector3(normal);
            return this;
        }

        public Builder setUvCoordinate(UvCoordinate uvCoordinate) {
            this.uvCoordinate = uvCoordinate;
            return this;
        }

        public Vertex build() {
            return new Vertex(this);
        }
    }
}
