// Stand-in for Filament's View (a renderer that can't be had): nothing is drawn, so the blend mode is not kept.
package com.google.android.filament;

public class View {
    public enum BlendMode { OPAQUE, TRANSLUCENT }

    public void setBlendMode(BlendMode blendMode) {
    }
}
