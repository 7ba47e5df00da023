// Stand-in for the original scene-graph renderer's Renderable (the renderer can't be had): the forked stand-in's.
package com.google.ar.sceneform.rendering;

public abstract class Renderable extends com.google.are.sceneform.rendering.Renderable {
}
