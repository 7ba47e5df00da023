package com.torrerio.ar.areffect.gltfModel;

/**
 * glTF 网格图元
 */
public class Primitives {

    private Attributes attributes;

    private Integer indices;

    private Integer material;

    private Integer mode;
}
