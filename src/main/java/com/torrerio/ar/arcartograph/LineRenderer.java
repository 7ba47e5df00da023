/*
 * Draws one thick colored segment between two 3D points with a minimal GLES 2.0 program.
 * createProgram compiles and links the shaders and caches their locations, and it needs a current
 * GL context before any other call. updateVertices then builds the MVP matrix and a two-vertex
 * buffer. draw uploads the matrix, the buffer and a color chosen by mode, then issues GL_LINES.
 * The matrix and buffer are fields shared between updateVertices and draw, so each draw shows the
 * segment from the most recent update.
 */
package com.torrerio.ar.arcartograph;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class LineRenderer {

    private static final String TAG = LineRenderer.class.getSimpleName();
    private int mvpMatrixHandle;
    private int programId;
    private int positionHandle;

    private FloatBuffer vertexBuffer;

    private int colorHandle;
    /**
     * Holds projection times model-view, written by updateVertices and read by draw.
     */
    private float[] mvpMatrix = new float[16];


    public void createProgram(Context context) {
        String vertexCode = "" + "attribute vec4 a_Position;\n" +
                "attribute vec2 a_TexCoord;\n" +
                "uniform mat4 mvpMatrix;\n" +
                "varying vec2 v_TexCoord;\n" +
                "\n" +
                "void main() {\n" +
                "   gl_Position = mvpMatrix * a_Position;\n" +
                "   v_TexCoord = a_TexCoord;\n" +
                "}\n" +
                "\n";


        String fragmentCode = "" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "\n" +
                "precision mediump float;\n" +
                "uniform vec4 u_Color;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_FragColor = u_Color;\n" +
                "}\n";

        int vertexShader = MathUtils.loadGLShader(TAG, context, GLES20.GL_VERTEX_SHADER, vertexCode);
        int fragmentShader = MathUtils.loadGLShader(TAG, context, GLES20.GL_FRAGMENT_SHADER, fragmentCode);

        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);
        GLES20.glUseProgram(programId);
        MathUtils.checkGLError(TAG, "Program creation");

        positionHandle = GLES20.glGetAttribLocation(programId, "a_Position");
        mvpMatrixHandle = GLES20.glGetUniformLocation(programId, "mvpMatrix");
        colorHandle = GLES20.glGetUniformLocation(programId, "u_Color");
    }

    public void updateVertices(float[] modelViewMatrix, float[] projectionMatrix, float[] initialPoint, float[] terminalPoint) {
        // Projection goes on the left, so model-view is applied to each point first and projection
        // second.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);

        float[] vertices = new float[]{0f, 0f, 0f, 0f, 0f, 0f};
        vertices[0] = initialPoint[0];
        vertices[1] = initialPoint[1];
        vertices[2] = initialPoint[2];

        vertices[3] = terminalPoint[0];
        vertices[4] = terminalPoint[1];
        vertices[5] = terminalPoint[2];
        // Six floats need 24 bytes. The buffer is direct and in native byte order so
        // glVertexAttribPointer can read it. position(0) rewinds it after the put so reading
        // starts at the first vertex.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    public void draw(@Config.DrawState int mode) {
        MathUtils.checkGLError(TAG, "Before draw");
        // Mode 0 gives orange (1, 165/255 ≈ 0.647, 0, 1), and any other mode gives opaque white.
        // The shared color array is overwritten in place on every draw.
        if (mode == 0) {
            // 橙色，颜色分量需归一化到0~1
            color[0] = 1.0f;
            color[1] = 165f / 255f;
            color[2] = 0;
            color[3] = 1.0f;

        } else {
            color[0] = 1.0f;
            color[1] = 1.0f;
            color[2] = 1.0f;
            color[3] = 1.0f;
        }
        GLES20.glUseProgram(programId);

        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

        // Three floats per vertex with stride 0 means tightly packed x, y, z from the
        // updateVertices buffer.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        //设置绘制颜色
        GLES20.glUniform4fv(colorHandle, 1, color, 0);

        //设置线宽
        GLES20.glLineWidth(10f);

        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
    }

    /**
     * Its red start value is never drawn, because draw sets all four components before uploading
     * them.
     */
    final float[] color = {1.0f, 0.0f, 0.0f, 1.0f};
}
