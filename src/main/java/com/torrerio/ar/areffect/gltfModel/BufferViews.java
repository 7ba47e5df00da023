/*
 * Holds one glTF buffer view: the index of the buffer it reads, the byte range within that buffer,
 * the stride between elements and the target. Each value is a nullable Integer that stays null
 * until set.
 */
package com.torrerio.ar.areffect.gltfModel;

/**
 * glTF 缓冲视图
 */
public class BufferViews {

    /**
     * Index into GltfModel's buffers list, not a reference to a Buffers object.
     */
    private Integer buffer;

    private Integer byteOffset;

    private Integer byteLength;

    /**
     * Stays null when unset, so unboxing it without a check can throw.
     */
    private Integer byteStride;

    private Integer target;

    public void setBuffer(Integer buffer) {
        this.buffer = buffer;
    }

    public Integer getBuffer() {
        return this.buffer;
    }

    public void setByteOffset(Integer byteOffset) {
        this.byteOffset = byteOffset;
    }

    public Integer getByteOffset() {
        return this.byteOffset;
    }

    public void setByteLength(Integer byteLength) {
        this.byteLength = byteLength;
    }

    public Integer getByteLength() {
        return this.byteLength;
    }

    public void setByteStride(Integer byteStride) {
        this.byteStride = byteStride;
    }

    public Integer getByteStride() {
        return this.byteStride;
    }

    public void setTarget(Integer target) {
        this.target = target;
    }

    public Integer getTarget() {
        return this.target;
    }
}
