/*
 * Holds one glTF mesh: a name and its primitives, each primitive carrying its own attributes,
 * indices and material index.
 */
package com.torrerio.ar.areffect.gltfModel;

import java.util.List;

/**
 * glTF 网格
 */
public class Meshes {

    private String name;

    private List<Primitives> primitives;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setPrimitives(List<Primitives> primitives) {
        this.primitives = primitives;
    }

    public List<Primitives> getPrimitives() {
        return this.primitives;
    }
}
