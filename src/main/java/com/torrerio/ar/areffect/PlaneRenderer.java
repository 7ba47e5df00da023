package com.torrerio.ar.areffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.huawei.hiar.ARPlane;
import com.huawei.hiar.ARPose;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.Collection;

/**
 * 以纹理绘制 AR Engine 检测到的平面，须在 GL 线程调用
 */
class PlaneRenderer {
    private static final String VERTEX_SHADER = "uniform mat4 uMvp;\n"
            + "attribute vec4 aPosition;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMvp * aPosition;\n"
            + "    vTexCoord = aPosition.xz;\n"
            + "}";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D sTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}";

    private int textureName;
    private int program;
    private int positionAttrib;
    private int mvpUniform;

    /**
     * 读取平面纹理（assets 中的图片）并创建着色器程序
     */
    void load(Context context, String textureAsset) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getAssets().open(textureAsset)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureName = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureName);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        program = Logger.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionAttrib = GLES20.glGetAttribLocation(program, "aPosition");
        mvpUniform = GLES20.glGetUniformLocation(program, "uMvp");
        Logger.checkGlError("PlaneRenderer.load");
    }

    /**
     * 绘制各平面的多边形
     */
    void draw(Collection<ARPlane> planes, ARPose cameraPose, float[] projectionMatrix) {
        float[] cameraMatrix = new float[16];
        float[] viewMatrix = new float[16];
        cameraPose.toMatrix(cameraMatrix, 0);
        Matrix.invertM(viewMatrix, 0, cameraMatrix, 0);
        float[] viewProjection = new float[16];
        Matrix.multiplyMM(viewProjection, 0, projectionMatrix, 0, viewMatrix, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(program);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureName);
        for (ARPlane plane : planes) {
            // The polygon holds x, z pairs in the plane's space, on its y = 0.
            FloatBuffer polygon = plane.getPlanePolygon();
            float[] vertices = new float[polygon.remaining() / 2 * 3];
            for (int i = 0; i < vertices.length; i += 3) {
                vertices[i] = polygon.get();
                vertices[i + 2] = polygon.get();
            }
            float[] modelMatrix = new float[16];
            float[] mvp = new float[16];
            plane.getCenterPose().toMatrix(modelMatrix, 0);
            Matrix.multiplyMM(mvp, 0, viewProjection, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvp, 0);
            GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 0,
                    BackgroundRenderer.floatBuffer(vertices));
            GLES20.glEnableVertexAttribArray(positionAttrib);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertices.length / 3);
            GLES20.glDisableVertexAttribArray(positionAttrib);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
        Logger.checkGlError("PlaneRenderer.draw");
    }
}
