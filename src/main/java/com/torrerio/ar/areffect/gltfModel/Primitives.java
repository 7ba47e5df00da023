/*
 * Holds one glTF mesh primitive: vertex attributes, an accessor index for its indices, a material
 * index and the draw mode, each index pointing into lists held by GltfModel.
 */
package com.torrerio.ar.areffect.gltfModel;

/**
 * glTF 网格图元
 */
public class Primitives {

    private Attributes attributes;

    /**
     * Index into accessors; null means the vertices are drawn in order without an index list.
     */
    private Integer indices;

    private Integer material;

    /**
     * glTF primitive mode number; null when absent, which glTF reads as triangles.
     */
    private Integer mode;

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    public Attributes getAttributes() {
        return this.attributes;
    }

    public void setIndices(Integer indices) {
        this.indices = indices;
    }

    public Integer getIndices() {
        return this.indices;
    }

    public void setMaterial(Integer material) {
        this.material = material;
    }

    public Integer getMaterial() {
        return this.material;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public Integer getMode() {
        return this.mode;
    }
}
