// Stand-in for the forked scene-graph renderer's SelectionVisualizer: shows which node is selected.
package com.google.are.sceneform.ux;

public interface SelectionVisualizer {
    void applySelectionVisual(BaseTransformableNode node);

    void removeSelectionVisual(BaseTransformableNode node);
}
