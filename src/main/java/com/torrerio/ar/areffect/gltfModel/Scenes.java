/*
 * Holds one glTF scene: a name and the indices, into GltfModel nodes, of its root nodes. Deeper
 * nodes are reached through each node's children list.
 */
package com.torrerio.ar.areffect.gltfModel;

import java.util.List;

/**
 * glTF 场景
 */
public class Scenes {

    private String name;

    private List<Integer> nodes;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setNodes(List<Integer> nodes) {
        this.nodes = nodes;
    }

    public List<Integer> getNodes() {
        return this.nodes;
    }
}
