package com.torrerio.ar.areffect.gltfModel;

/**
 * glTF 采样器
 */
public class Samplers {

    private Integer magFilter;

    private Integer minFilter;

    private Integer wrapS;

    private Integer wrapT;
}
