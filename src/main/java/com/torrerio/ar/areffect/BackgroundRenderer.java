/*
 * Draws the camera image as a full-screen background from an external OES texture. init creates
 * the texture and the shader program and must run on the GL thread first. setViewport sets the
 * viewport and marks the texture coordinates stale. update recomputes them through the frame when
 * needed, then calls draw, which renders a four-vertex strip over the whole screen. draw turns
 * depth testing and depth writes off during the draw and restores both afterwards.
 */
package com.torrerio.ar.areffect;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.huawei.hiar.ARFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 绘制相机图像（外部 OES 纹理）作为背景，须在 GL 线程调用
 */
public class BackgroundRenderer {
    /**
     * Positions pass through unchanged in clip space, so the quad's corners at ±1 land on the
     * screen's corners.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}";
    /**
     * Sampling an external OES texture needs the extension line before any other statement.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}";

    /**
     * Corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private final FloatBuffer quad = floatBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    /**
     * One texture coordinate pair per quad corner, with v = 1 at the bottom corners and v = 0 at
     * the top ones.
     */
    private final FloatBuffer uvs = floatBuffer(new float[]{0, 1, 1, 1, 0, 0, 1, 0});
    /**
     * Filled by the frame's transform of uvs, one pair per corner (8 floats), and reused until it
     * is marked stale.
     */
    private final FloatBuffer transformedUvs = floatBuffer(new float[8]);
    /**
     * False until the first update and again after each setViewport, which forces a recompute on
     * the next frame.
     */
    private boolean uvsTransformed;
    private int textureName = -1;
    private int program;
    private int positionAttrib;
    private int texCoordAttrib;

    /**
     * 创建相机纹理与着色器程序
     */
    public void init() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureName = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureName);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        program = Logger.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionAttrib = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "aTexCoord");
        Logger.checkGlError("BackgroundRenderer.init");
    }

    /**
     * 相机纹理名，init 之前为 -1
     */
    public int getTextureName() {
        return textureName;
    }

    void setViewport(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        uvsTransformed = false;
    }

    /**
     * 绘制该帧的相机图像
     */
    void update(ARFrame frame) {
        // Recomputed on the first frame, after a viewport change, or when the frame reports
        // changed display geometry. Otherwise the last transform is reused.
        if (!uvsTransformed || frame.hasDisplayGeometryChanged()) {
            frame.transformDisplayUvCoords(uvs, transformedUvs);
            uvsTransformed = true;
        }
        draw(transformedUvs);
    }

    /**
     * 以给定纹理坐标（与全屏四边形的四个角对应）绘制相机图像
     */
    public void draw(FloatBuffer texCoords) {
        // With depth testing and writes off, the background fills the screen whatever the depth
        // buffer holds and leaves it for later drawing. Both are turned back on at the end, so
        // later draws find depth testing enabled.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(false);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureName);
        GLES20.glUseProgram(program);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glDepthMask(true);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // Throws a RuntimeException if a GL error is pending, labelled with "update" even when
        // draw is called directly.
        Logger.checkGlError("BackgroundRenderer.update");
    }

    public static FloatBuffer floatBuffer(float[] values) {
        // GL vertex pointers need a direct buffer in native byte order, 4 bytes per float (8
        // floats take 32 bytes). rewind makes reading start at index 0.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.rewind();
        return buffer;
    }
}
