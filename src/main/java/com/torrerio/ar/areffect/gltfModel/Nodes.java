/*
 * Holds one glTF node: an optional mesh index, child node indices that form the scene hierarchy,
 * and a local transform. The transform is given either as translation, rotation and scale lists or
 * as a single matrix list.
 */
package com.torrerio.ar.areffect.gltfModel;

import java.util.List;

/**
 * glTF 节点
 */
public class Nodes {

    private String name;

    /**
     * Index into GltfModel meshes; null for a node that carries no mesh.
     */
    private Integer mesh;

    /**
     * Indices into GltfModel nodes, which is how nesting is expressed instead of through object
     * references.
     */
    private List<Integer> children;

    private List<Float> translation;

    /**
     * Four values, the quaternion x, y, z, w in glTF order.
     */
    private List<Float> rotation;

    private List<Float> scale;

    /**
     * Sixteen values in glTF's column-major order; null when the transform is given by the three
     * lists above.
     */
    private List<Float> matrix;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setMesh(Integer mesh) {
        this.mesh = mesh;
    }

    public Integer getMesh() {
        return this.mesh;
    }

    public void setChildren(List<Integer> children) {
        this.children = children;
    }

    public List<Integer> getChildren() {
        return this.children;
    }

    public void setTranslation(List<Float> translation) {
        this.translation = translation;
    }

    public List<Float> getTranslation() {
        return this.translation;
    }

    public void setRotation(List<Float> rotation) {
        this.rotation = rotation;
    }

    public List<Float> getRotation() {
        return this.rotation;
    }

    public void setScale(List<Float> scale) {
        this.scale = scale;
    }

    public List<Float> getScale() {
        return this.scale;
    }

    public void setMatrix(List<Float> matrix) {
        this.matrix = matrix;
    }

    public List<Float> getMatrix() {
        return this.matrix;
    }
}
