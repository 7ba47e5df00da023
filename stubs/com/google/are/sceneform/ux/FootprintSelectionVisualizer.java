// Stand-in for the forked scene-graph renderer's FootprintSelectionVisualizer: nothing is drawn.
package com.google.are.sceneform.ux;

public class FootprintSelectionVisualizer implements SelectionVisualizer {
    @Override
    public void applySelectionVisual(BaseTransformableNode node) {
    }

    @Override
    public void removeSelectionVisual(BaseTransformableNode node) {
    }
}
