/*
 * glTF accessor fields held as boxed values, so any of them can be null when absent. The getters
 * and setters store and return references as given.
 */
package com.torrerio.ar.areffect.gltfModel;

import java.util.List;

/**
 * glTF 访问器
 */
public class Accessors {

    /**
     * Index of the buffer view the data comes from.
     */
    private Integer bufferView;

    private Integer byteOffset;

    /**
     * Numeric code for the component type, kept as read.
     */
    private Integer componentType;

    private Integer count;

    /**
     * Shape of each element as a string, such as VEC3.
     */
    private String type;

    /**
     * One bound per component (three entries for VEC3), like min below.
     */
    private List<Float> max;

    private List<Float> min;

    public void setBufferView(Integer bufferView) {
        this.bufferView = bufferView;
    }

    public Integer getBufferView() {
        return this.bufferView;
    }

    public void setByteOffset(Integer byteOffset) {
        this.byteOffset = byteOffset;
    }

    public Integer getByteOffset() {
        return this.byteOffset;
    }

    public void setComponentType(Integer componentType) {
        this.componentType = componentType;
    }

    public Integer getComponentType() {
        return this.componentType;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getCount() {
        return this.count;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setMax(List<Float> max) {
        this.max = max;
    }

    public List<Float> getMax() {
        return this.max;
    }

    public void setMin(List<Float> min) {
        this.min = min;
    }

    public List<Float> getMin() {
        return this.min;
    }
}
