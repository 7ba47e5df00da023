/*
 * Holds one glTF texture sampler: the magnification and minification filters and the wrap modes
 * along S and T. Each is a GL enum number kept as a nullable Integer.
 */
package com.torrerio.ar.areffect.gltfModel;

/**
 * glTF 采样器
 */
public class Samplers {

    private Integer magFilter;

    private Integer minFilter;

    /**
     * Wrap mode along the texture's S axis; wrapT covers the T axis.
     */
    private Integer wrapS;

    private Integer wrapT;

    public void setMagFilter(Integer magFilter) {
        this.magFilter = magFilter;
    }

    public Integer getMagFilter() {
        return this.magFilter;
    }

    public void setMinFilter(Integer minFilter) {
        this.minFilter = minFilter;
    }

    public Integer getMinFilter() {
        return this.minFilter;
    }

    public void setWrapS(Integer wrapS) {
        this.wrapS = wrapS;
    }

    public Integer getWrapS() {
        return this.wrapS;
    }

    public void setWrapT(Integer wrapT) {
        this.wrapT = wrapT;
    }

    public Integer getWrapT() {
        return this.wrapT;
    }
}
