package com.torrerio.ar.areffect.gltfModel;

/**
 * glTF 纹理
 */
public class Textures {

    private Integer sampler;

    private Integer source;
}
