// Stand-in for the forked scene-graph renderer's Color: red, green, blue and alpha from 0 to 1.
package com.google.are.sceneform.rendering;

public class Color {
    public float r;
    public float g;
    public float b;
    public float a = 1;

    public Color() {
        this(1, 1, 1);
    }

    public Color(float r, float g, float b) {
        this(r, g, b, 1);
    }

    public Color(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public Color(int argb) {
        this(android.graphics.Color.red(argb) / 255f, android.graphics.Color.green(argb) / 255f,
                android.graphics.Color.blue(argb) / 255f, android.graphics.Color.alpha(argb) / 255f);
    }

    public Color(Color color) {
        this(color.r, color.g, color.b, color.a);
    }
}
