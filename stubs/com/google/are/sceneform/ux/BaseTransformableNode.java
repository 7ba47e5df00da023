// Stand-in for the forked scene-graph renderer's BaseTransformableNode: a node that its transformation
// system can select.
package com.google.are.sceneform.ux;

import com.google.are.sceneform.Node;

public class BaseTransformableNode extends Node {
    private final TransformationSystem transformationSystem;

    public BaseTransformableNode(TransformationSystem transformationSystem) {
        this.transformationSystem = transformationSystem;
    }

    public boolean select() {
        return transformationSystem.selectNode(this);
    }

    public boolean isSelected() {
        return transformationSystem.getSelectedNode() == this;
    }
}
