package com.torrerio.ar.areffect.gltfModel;

import java.util.List;

/**
 * glTF 节点
 */
public class Nodes {

    private String name;

    private Integer mesh;

    private List<Integer> children;

    private List<Float> translation;

    private List<Float> rotation;

    private List<Float> scale;

    private List<Float> matrix;
}
