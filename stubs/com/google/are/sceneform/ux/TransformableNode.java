// Stand-in for the forked scene-graph renderer's TransformableNode: a selectable node; its drag, pinch and
// twist gestures are the renderer's and are not rebuilt.
package com.google.are.sceneform.ux;

public class TransformableNode extends BaseTransformableNode {
    public TransformableNode(TransformationSystem transformationSystem) {
        super(transformationSystem);
    }
}
