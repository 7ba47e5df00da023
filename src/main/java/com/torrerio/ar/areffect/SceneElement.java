/*
 * Top-level content of a scene file: the glTF asset record, the element list, and the nested lists
 * of parent ids. The getters and setters store and return these references as given.
 */
package com.torrerio.ar.areffect;

import com.torrerio.ar.areffect.gltfModel.Asset;

import java.util.List;

/**
 * 场景文件的内容：资产信息、元素及各类元素的父元素 id
 */
class SceneElement {

    private Asset asset;

    private List<Element> elements;

    /**
     * Nested lists of Long ids, one inner list per kind of element, as the class comment puts it.
     */
    private List<List<Long>> parentConIds;

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public Asset getAsset() {
        return this.asset;
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
    }

    public List<Element> getElements() {
        return this.elements;
    }

    public void setParentConIds(List<List<Long>> parentConIds) {
        this.parentConIds = parentConIds;
    }

    public List<List<Long>> getParentConIds() {
        return this.parentConIds;
    }
}
