// Stand-in for the original scene-graph renderer's ModelRenderable (the renderer can't be had): a model to show,
// made by its caller.
package com.google.ar.sceneform.rendering;

public class ModelRenderable extends Renderable {
}
