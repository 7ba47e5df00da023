/*
 * Holds one glTF image, whose data comes either from a URI or from an index into GltfModel's
 * bufferViews; mimeType describes the bytes.
 */
package com.torrerio.ar.areffect.gltfModel;

/**
 * glTF 图片
 */
public class Images {

    private String name;

    private String uri;

    private String mimeType;

    /**
     * Index into GltfModel bufferViews; null when unset.
     */
    private Integer bufferView;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return this.uri;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setBufferView(Integer bufferView) {
        this.bufferView = bufferView;
    }

    public Integer getBufferView() {
        return this.bufferView;
    }
}
