/*
 * Draws ARCore feature points as 5-pixel dots in one fixed colour. createOnGlThread builds the
 * program, and update copies the latest point cloud into a buffer this class owns. draw multiplies
 * projection by view, with no model matrix because the points are already in world space, and
 * draws every copied point. draw does nothing until the first update.
 */
package com.torrerio.ar.highprecision;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.google.ar.core.PointCloud;
import com.torrerio.ar.areffect.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 绘制 ARCore 的特征点云，须在 GL 线程调用
 */
class PointCloudRenderer {
    private static final String VERTEX_SHADER = "uniform mat4 uMvp;\n"
            + "attribute vec4 aPosition;\n"
            + "void main() {\n"
            + "    gl_Position = uMvp * vec4(aPosition.xyz, 1.0);\n"
            + "    gl_PointSize = 5.0;\n"
            + "}";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "void main() {\n"
            + "    gl_FragColor = vec4(0.12, 0.74, 0.82, 1.0);\n"
            + "}";

    private int program;
    private int positionAttrib;
    private int mvpUniform;
    private FloatBuffer points;
    private int pointCount;

    void createOnGlThread(Context context) {
        program = Logger.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionAttrib = GLES20.glGetAttribLocation(program, "aPosition");
        mvpUniform = GLES20.glGetUniformLocation(program, "uMvp");
        Logger.checkGlError("PointCloudRenderer.createOnGlThread");
    }

    /**
     * 复制点云（每点 x、y、z、置信度），点云之后可释放
     */
    void update(PointCloud pointCloud) {
        FloatBuffer source = pointCloud.getPoints();
        // Each point takes four floats (x, y, z, confidence), so 400 floats give 100 points. The
        // count and byte size are taken before put, because put advances the source to its end.
        pointCount = source.remaining() / 4;
        points = ByteBuffer.allocateDirect(source.remaining() * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        points.put(source);
        points.rewind();
    }

    void draw(float[] viewMatrix, float[] projectionMatrix) {
        if (points == null) {
            return;
        }
        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, projectionMatrix, 0, viewMatrix, 0);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvp, 0);
        // With size 4, the confidence value lands in w, which the vertex shader replaces with 1.0.
        GLES20.glVertexAttribPointer(positionAttrib, 4, GLES20.GL_FLOAT, false, 0, points);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, pointCount);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        Logger.checkGlError("PointCloudRenderer.draw");
    }
}
