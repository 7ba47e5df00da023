package com.torrerio.ar.areffect.gltfModel;

/**
 * glTF 图片
 */
public class Images {

    private String name;

    private String uri;

    private String mimeType;

    private Integer bufferView;
}
