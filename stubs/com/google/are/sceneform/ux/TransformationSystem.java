// Stand-in for the forked scene-graph renderer's TransformationSystem: keeps the selected node and shows
// it through the selection visualizer; touches are taken but no gesture is recognised.
package com.google.are.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.are.sceneform.HitTestResult;

public class TransformationSystem {
    private final SelectionVisualizer selectionVisualizer;
    private BaseTransformableNode selectedNode;

    public TransformationSystem(DisplayMetrics displayMetrics, SelectionVisualizer selectionVisualizer) {
        this.selectionVisualizer = selectionVisualizer;
    }

    public BaseTransformableNode getSelectedNode() {
        return selectedNode;
    }

    public boolean selectNode(BaseTransformableNode node) {
        if (selectedNode != null) {
            selectionVisualizer.removeSelectionVisual(selectedNode);
        }
        selectedNode = node;
        if (node != null) {
            selectionVisualizer.applySelectionVisual(node);
        }
        return true;
    }

    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
    }
}
