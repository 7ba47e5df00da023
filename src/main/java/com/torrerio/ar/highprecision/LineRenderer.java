/*
 * Draws one white box-shaped line with a minimal GLSL program. setVertices supplies the eight
 * corner positions. draw multiplies projection by view into the MVP and renders the twelve fixed
 * triangles in FACES through glDrawElements. There is no model matrix, so vertices are given in
 * the space the view matrix maps from. Construction compiles the program and so needs a current GL
 * context.
 */
package com.torrerio.ar.highprecision;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.torrerio.ar.areffect.BackgroundRenderer;
import com.torrerio.ar.areffect.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 以细长方体绘制线段（8 个顶点：前 4 个为上面的四角，后 4 个为下面对应的四角），须在 GL 线程创建和调用
 */
class LineRenderer {
    /**
     * The attribute is fed three components, so GL fills w with 1 and the position is taken as
     * given.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMvp;\n"
            + "attribute vec4 aPosition;\n"
            + "void main() {\n"
            + "    gl_Position = uMvp * aPosition;\n"
            + "}";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "void main() {\n"
            + "    gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);\n"
            + "}";
    /** The twelve triangles of the box's six faces. */
    private static final short[] FACES = {0, 1, 2, 0, 2, 3, 4, 6, 5, 4, 7, 6, 0, 4, 5, 0, 5, 1,
            1, 5, 6, 1, 6, 2, 2, 6, 7, 2, 7, 3, 3, 7, 4, 3, 4, 0};

    private final int program;
    private final int positionAttrib;
    private final int mvpUniform;
    private final ShortBuffer faces;
    private FloatBuffer vertices;

    LineRenderer() {
        program = Logger.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionAttrib = GLES20.glGetAttribLocation(program, "aPosition");
        mvpUniform = GLES20.glGetUniformLocation(program, "uMvp");
        // Two bytes per short, direct and in native order as GL reads it; rewinding after put
        // makes GL read from index 0.
        faces = ByteBuffer.allocateDirect(FACES.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        faces.put(FACES);
        faces.rewind();
    }

    /**
     * Expects 24 floats, x, y, z for each of the eight corners that FACES indexes as 0 to 7; each
     * call replaces the previous buffer.
     */
    void setVertices(float... xyz) {
        vertices = BackgroundRenderer.floatBuffer(xyz);
    }

    void draw(float[] viewMatrix, float[] projectionMatrix) {
        // Nothing is drawn until setVertices has been called.
        if (vertices == null) {
            return;
        }
        float[] mvp = new float[16];
        // The order is projection times view, so the view transform applies to vertices first.
        Matrix.multiplyMM(mvp, 0, projectionMatrix, 0, viewMatrix, 0);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvp, 0);
        // Stride 0 means tightly packed x, y, z triples.
        GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, FACES.length, GLES20.GL_UNSIGNED_SHORT, faces);
        // Disabling the attribute afterwards keeps later draws on the same slot from reading this
        // buffer.
        GLES20.glDisableVertexAttribArray(positionAttrib);
        Logger.checkGlError("LineRenderer.draw");
    }
}
