package com.torrerio.ar.areffect.gltfModel;

import com.google.gson.JsonObject;

/**
 * glTF 材质
 */
public class Materials {

    private String name;

    private JsonObject pbrMetallicRoughness;

    private Boolean doubleSided;

    private String alphaMode;
}
