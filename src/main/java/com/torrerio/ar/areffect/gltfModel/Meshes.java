package com.torrerio.ar.areffect.gltfModel;

import java.util.List;

/**
 * glTF 网格
 */
public class Meshes {

    private String name;

    private List<Primitives> primitives;
}
