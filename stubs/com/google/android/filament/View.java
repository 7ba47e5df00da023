// Stand-in for Filament's View (a renderer that can't be had): keeps its blend mode.
package com.google.android.filament;

public class View {
    public enum BlendMode { OPAQUE, TRANSLUCENT }

    private BlendMode blendMode = BlendMode.OPAQUE;

    public BlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
    }
}
