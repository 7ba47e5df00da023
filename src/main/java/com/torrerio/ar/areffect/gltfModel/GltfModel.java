/*
 * Root of a parsed glTF JSON document. Each field mirrors a top-level glTF key, and each array is
 * held as a list of the per-item classes in this package. Items refer to one another by Integer
 * index into these lists: a Primitives material points into materials, a Textures source into
 * images, and a BufferViews buffer into buffers. Reordering or removing list entries therefore
 * breaks those references. Unset fields stay null, so an absent array is null rather than empty,
 * and each setter keeps the list reference it is given.
 */
package com.torrerio.ar.areffect.gltfModel;

import java.util.List;

/**
 * glTF 文件的 JSON 内容，字段名即 glTF 的键
 */
public class GltfModel {

    private Asset asset;

    /**
     * Index into scenes of the default scene; null when unset.
     */
    private Integer scene;

    private List<Scenes> scenes;

    /**
     * Flat list of every node; the hierarchy lives in each node's children indices, and Scenes
     * holds the root indices into this list.
     */
    private List<Nodes> nodes;

    private List<Meshes> meshes;

    /**
     * Referenced by index from Primitives indices and attributes, and each accessor in turn points
     * into bufferViews.
     */
    private List<Accessors> accessors;

    private List<BufferViews> bufferViews;

    private List<Buffers> buffers;

    /**
     * Indexed by Primitives material.
     */
    private List<Materials> materials;

    private List<Animations> animations;

    /**
     * Each entry pairs an index into images with one into samplers.
     */
    private List<Textures> textures;

    private List<Images> images;

    private List<Samplers> samplers;

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public Asset getAsset() {
        return this.asset;
    }

    public void setScene(Integer scene) {
        this.scene = scene;
    }

    public Integer getScene() {
        return this.scene;
    }

    public void setScenes(List<Scenes> scenes) {
        this.scenes = scenes;
    }

    public List<Scenes> getScenes() {
        return this.scenes;
    }

    public void setNodes(List<Nodes> nodes) {
        this.nodes = nodes;
    }

    public List<Nodes> getNodes() {
        return this.nodes;
    }

    public void setMeshes(List<Meshes> meshes) {
        this.meshes = meshes;
    }

    public List<Meshes> getMeshes() {
        return this.meshes;
    }

    public void setAccessors(List<Accessors> accessors) {
        this.accessors = accessors;
    }

    public List<Accessors> getAccessors() {
        return this.accessors;
    }

    public void setBufferViews(List<BufferViews> bufferViews) {
        this.bufferViews = bufferViews;
    }

    public List<BufferViews> getBufferViews() {
        return this.bufferViews;
    }

    public void setBuffers(List<Buffers> buffers) {
        this.buffers = buffers;
    }

    public List<Buffers> getBuffers() {
        return this.buffers;
    }

    public void setMaterials(List<Materials> materials) {
        this.materials = materials;
    }

    public List<Materials> getMaterials() {
        return this.materials;
    }

    public void setAnimations(List<Animations> animations) {
        this.animations = animations;
    }

    public List<Animations> getAnimations() {
        return this.animations;
    }

    public void setTextures(List<Textures> textures) {
        this.textures = textures;
    }

    public List<Textures> getTextures() {
        return this.textures;
    }

    public void setImages(List<Images> images) {
        this.images = images;
    }

    public List<Images> getImages() {
        return this.images;
    }

    public void setSamplers(List<Samplers> samplers) {
        this.samplers = samplers;
    }

    public List<Samplers> getSamplers() {
        return this.samplers;
    }
}
