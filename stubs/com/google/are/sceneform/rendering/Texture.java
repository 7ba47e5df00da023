// Stand-in for the forked scene-graph renderer's Texture: the bytes of its source and its sampler; built at once.
package com.google.are.sceneform.rendering;

import java.util.concurrent.CompletableFuture;

public class Texture {
    private final byte[] data;
    private final Sampler sampler;

    private Texture(byte[] data, Sampler sampler) {
        this.data = data;
        this.sampler = sampler;
    }

    public byte[] getData() {
        return data;
    }

    public Sampler getSampler() {
        return sampler;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends Sources.Builder<Builder> {
        private Sampler sampler = Sampler.builder().build();

        public Builder setSampler(Sampler sampler) {
            this.sampler = sampler;
            return this;
        }

        public CompletableFuture<Texture> build() {
            try {
                return CompletableFuture.completedFuture(new Texture(read(), sampler));
            } catch (Exception e) {
                return Sources.failed(e);
            }
        }
    }

    public static class Sampler {
        public enum MinFilter { NEAREST, LINEAR, LINEAR_MIPMAP_LINEAR }

        public enum MagFilter { NEAREST, LINEAR }

        public enum WrapMode { CLAMP_TO_EDGE, REPEAT, MIRRORED_REPEAT }

        private final MinFilter minFilter;
        private final MagFilter magFilter;
        private final WrapMode wrapMode;

        private Sampler(Builder builder) {
            minFilter = builder.minFilter;
            magFilter = builder.magFilter;
            wrapMode = builder.wrapMode;
        }

        public MinFilter getMinFilter() {
            return minFilter;
        }

        public MagFilter getMagFilter() {
            return magFilter;
        }

        public WrapMode getWrapMode() {
            return wrapMode;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private MinFilter minFilter = MinFilter.LINEAR_MIPMAP_LINEAR;
            private MagFilter magFilter = MagFilter.LINEAR;
            private WrapMode wrapMode = WrapMode.CLAMP_TO_EDGE;

            public Builder setMinFilter(MinFilter minFilter) {
                this.minFilter = minFilter;
                return this;
            }

            public Builder setMagFilter(MagFilter magFilter) {
                this.magFilter = magFilter;
                return this;
            }

            public Builder setWrapMode(WrapMode wrapMode) {
                this.wrapMode = wrapMode;
                return this;
            }

            public Sampler build() {
                return new Sampler(this);
            }
        }
    }
}
