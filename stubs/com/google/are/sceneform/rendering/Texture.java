// Stand-in for the forked scene-graph renderer's Texture: read from its source and built at once; it draws nothing, so
// neither its bytes nor its sampler are kept.
package com.google.are.sceneform.rendering;

import java.util.concurrent.CompletableFuture;

public class Texture {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends Sources.Builder<Builder> {

        public Builder setSampler(Sampler sampler) {
            return this;
        }

        /** Fails where the source can't be read. */
        public CompletableFuture<Texture> build() {
            try {
                read();
                return CompletableFuture.completedFuture(new Texture());
            } catch (Exception e) {
                return Sources.failed(e);
            }
        }
    }

    public static class Sampler {
        public enum MinFilter { NEAREST, LINEAR, LINEAR_MIPMAP_LINEAR }

        public enum MagFilter { NEAREST, LINEAR }

        public enum WrapMode { CLAMP_TO_EDGE, REPEAT, MIRRORED_REPEAT }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {

            public Builder setMinFilter(MinFilter minFilter) {
                return this;
            }

            public Builder setMagFilter(MagFilter magFilter) {
                return this;
            }

            public Builder setWrapMode(WrapMode wrapMode) {
                return this;
            }

            public Sampler build() {
                return new Sampler();
            }
        }
    }
}
