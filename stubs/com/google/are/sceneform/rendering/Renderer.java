// Stand-in for the forked scene-graph renderer's Renderer: only hands out the Filament view (nothing is drawn).
package com.google.are.sceneform.rendering;

public class Renderer {
    private final com.google.android.filament.View filamentView = new com.google.android.filament.View();

    public com.google.android.filament.View getFilamentView() {
        return filamentView;
    }
}
