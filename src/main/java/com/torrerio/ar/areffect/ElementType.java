/*
 * The seven kinds of element a saved scene's Element records in its type field.
 */
package com.torrerio.ar.areffect;

/**
 * 元素类型
 */
public enum ElementType {
    AREFFCT,
    ARGLTF,
    ARMAP,
    ARPARTICLE,
    ARVIDEO,
    ARVIEW,
    ARWEBVIEW
}
