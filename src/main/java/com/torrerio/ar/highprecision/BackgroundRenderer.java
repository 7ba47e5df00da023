/*
 * Adapts the areffect BackgroundRenderer to ARCore frames. It keeps a full-screen quad in
 * normalized device coordinates. When the display geometry changes, it asks the frame for matching
 * texture coordinates, which the wrapped renderer then draws with.
 */
package com.torrerio.ar.highprecision;

import android.content.Context;

import com.google.ar.core.Coordinates2d;
import com.google.ar.core.Frame;

import java.nio.FloatBuffer;

/**
 * 绘制 ARCore 相机图像作为背景，须在 GL 线程调用
 */
class BackgroundRenderer {
    private final com.torrerio.ar.areffect.BackgroundRenderer renderer = new com.torrerio.ar.areffect.BackgroundRenderer();
    /**
     * Corners as x, y pairs in triangle-strip order; texCoords receives the matching eight floats.
     */
    private final FloatBuffer quad = com.torrerio.ar.areffect.BackgroundRenderer.floatBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    private final FloatBuffer texCoords = com.torrerio.ar.areffect.BackgroundRenderer.floatBuffer(new float[8]);

    void createOnGlThread(Context context) {
        renderer.init();
    }

    int getTextureId() {
        return renderer.getTextureName();
    }

    void draw(Frame frame) {
        // texCoords stays all zeros until a frame reports a geometry change.
        if (frame.hasDisplayGeometryChanged()) {
            // Both buffers are rewound so ARCore reads and writes from the start; texCoords is
            // rewound again after filling so the draw reads from index 0.
            quad.rewind();
            texCoords.rewind();
            frame.transformCoordinates2d(Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES, quad,
                    Coordinates2d.TEXTURE_NORMALIZED, texCoords);
            texCoords.rewind();
        }
        // No camera image has arrived yet.
        if (frame.getTimestamp() == 0) {
            return;
        }
        renderer.draw(texCoords);
    }
}
