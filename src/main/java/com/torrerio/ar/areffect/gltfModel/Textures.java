/*
 * Pairs an image, referenced by source as an index into images, with a sampler index into
 * samplers; either may be null.
 */
package com.torrerio.ar.areffect.gltfModel;

/**
 * glTF 纹理
 */
public class Textures {

    private Integer sampler;

    private Integer source;

    public void setSampler(Integer sampler) {
        this.sampler = sampler;
    }

    public Integer getSampler() {
        return this.sampler;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Integer getSource() {
        return this.source;
    }
}
