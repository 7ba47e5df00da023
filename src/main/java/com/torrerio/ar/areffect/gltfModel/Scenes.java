package com.torrerio.ar.areffect.gltfModel;

import java.util.List;

/**
 * glTF 场景
 */
public class Scenes {

    private String name;

    private List<Integer> nodes;
}
