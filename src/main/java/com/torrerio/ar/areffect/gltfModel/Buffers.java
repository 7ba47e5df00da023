package com.torrerio.ar.areffect.gltfModel;

/**
 * glTF 缓冲
 */
public class Buffers {

    private String uri;

    private Integer byteLength;
}
