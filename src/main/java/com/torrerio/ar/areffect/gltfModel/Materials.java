/*
 * Holds one glTF material: its name, whether back faces count, the alpha mode string and the PBR
 * block.
 */
package com.torrerio.ar.areffect.gltfModel;

import com.google.gson.JsonObject;

/**
 * glTF 材质
 */
public class Materials {

    private String name;

    /**
     * Kept as a raw Gson JsonObject, so keys such as base colour or texture references are read by
     * name from the JSON rather than through typed fields.
     */
    private JsonObject pbrMetallicRoughness;

    /**
     * A Boolean object that is null when unset, so unboxing it directly can throw.
     */
    private Boolean doubleSided;

    private String alphaMode;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setPbrMetallicRoughness(JsonObject pbrMetallicRoughness) {
        this.pbrMetallicRoughness = pbrMetallicRoughness;
    }

    public JsonObject getPbrMetallicRoughness() {
        return this.pbrMetallicRoughness;
    }

    public void setDoubleSided(Boolean doubleSided) {
        this.doubleSided = doubleSided;
    }

    public Boolean getDoubleSided() {
        return this.doubleSided;
    }

    public void setAlphaMode(String alphaMode) {
        this.alphaMode = alphaMode;
    }

    public String getAlphaMode() {
        return this.alphaMode;
    }
}
