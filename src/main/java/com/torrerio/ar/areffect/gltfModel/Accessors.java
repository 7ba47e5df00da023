package com.torrerio.ar.areffect.gltfModel;

import java.util.List;

/**
 * glTF 访问器
 */
public class Accessors {

    private Integer bufferView;

    private Integer byteOffset;

    private Integer componentType;

    private Integer count;

    private String type;

    private List<Float> max;

    private List<Float> min;
}
