/*
 * Holds one glTF mesh primitive's attribute map: each field is the index of the accessor for
 * vertex positions, normals or first texture coordinates, and is null when absent. The field names
 * are spelled exactly as the glTF JSON keys.
 */
package com.torrerio.ar.areffect.gltfModel;

public class Attributes {

    private Integer POSITION;

    private Integer NORMAL;

    private Integer TEXCOORD_0;

    public void setPOSITION(Integer POSITION) {
        this.POSITION = POSITION;
    }

    public Integer getPOSITION() {
        return this.POSITION;
    }

    public void setNORMAL(Integer NORMAL) {
        this.NORMAL = NORMAL;
    }

    public Integer getNORMAL() {
        return this.NORMAL;
    }

    public void setTEXCOORD_0(Integer TEXCOORD_0) {
        this.TEXCOORD_0 = TEXCOORD_0;
    }

    public Integer getTEXCOORD_0() {
        return this.TEXCOORD_0;
    }

}
