// Stand-in for the original scene-graph renderer's TransformableNode: a node its gestures would move (not rebuilt).
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public class TransformableNode extends Node {
}
