/*
 * Holds one glTF buffer: the URI of its data and its length in bytes, each null until set.
 */
package com.torrerio.ar.areffect.gltfModel;

/**
 * glTF 缓冲
 */
public class Buffers {

    private String uri;

    private Integer byteLength;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return this.uri;
    }

    public void setByteLength(Integer byteLength) {
        this.byteLength = byteLength;
    }

    public Integer getByteLength() {
        return this.byteLength;
    }
}
