package com.torrerio.ar.areffect.gltfModel;

/**
 * glTF 缓冲视图
 */
public class BufferViews {

    private Integer buffer;

    private Integer byteOffset;

    private Integer byteLength;

    private Integer byteStride;

    private Integer target;
}
