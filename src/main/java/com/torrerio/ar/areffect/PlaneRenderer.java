/*
 * Draws detected planes as textured polygons. load must run first, on the GL thread: it decodes an
 * image from assets into a repeating 2D texture and builds the shader program. draw collects each
 * plane's polygon and centre-pose matrix, plus the camera pose, and hands them to drawPolygons.
 * drawPolygons turns the camera pose into a view matrix, forms projection × view × model for each
 * plane, and draws each polygon as a triangle fan with alpha blending.
 */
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 以纹理绘制检测到的平面，须在 GL 线程调用
 */
public class PlaneRenderer {
    /**
     * The texture coordinate is the vertex's x and z in plane space. With REPEAT wrapping, the
     * image tiles once per unit, so a 2 by 3 polygon shows 2 by 3 copies.
     */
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
    public void load(Context context, String textureAsset) throws IOException {
        Bitmap bitmap;
        // try-with-resources closes the asset stream once the bitmap is decoded.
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
        // texImage2D has already copied the pixels into GL, so the bitmap can be released.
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
        // Polygons and model matrices are gathered first, so drawPolygons can also be called with
        // data that doesn't come from planes.
        List<FloatBuffer> polygons = new ArrayList<>();
        List<float[]> models = new ArrayList<>();
        for (ARPlane plane : planes) {
            float[] model = new float[16];
            plane.getCenterPose().toMatrix(model, 0);
            polygons.add(plane.getPlanePolygon());
            models.add(model);
        }
        float[] cameraMatrix = new float[16];
        cameraPose.toMatrix(cameraMatrix, 0);
        drawPolygons(polygons, models, cameraMatrix, projectionMatrix);
    }

    /**
     * 绘制平面多边形：每个多边形为平面空间中的 x、z 对，配以平面的模型矩阵；相机矩阵为相机位姿
     */
    public void drawPolygons(List<FloatBuffer> polygons, List<float[]> models, float[] cameraMatrix, float[] projectionMatrix) {
        float[] viewMatrix = new float[16];
        // The camera matrix is the camera's pose; its inverse is the view matrix.
        Matrix.invertM(viewMatrix, 0, cameraMatrix, 0);
        float[] viewProjection = new float[16];
        // Projection × view, shared by every plane in this call.
        Matrix.multiplyMM(viewProjection, 0, projectionMatrix, 0, viewMatrix, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(program);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureName);
        for (int p = 0; p < polygons.size(); p++) {
            // The polygon holds x, z pairs in the plane's space, on its y = 0.
            FloatBuffer polygon = polygons.get(p);
            // Each x, z pair becomes one vertex of 3 floats, with y left at 0. Eight remaining
            // floats give 4 vertices and 12 floats.
            float[] vertices = new float[polygon.remaining() / 2 * 3];
            for (int i = 0; i < vertices.length; i += 3) {
                // Relative gets advance the polygon buffer's position, so the buffer is left with
                // nothing remaining after it is drawn.
                vertices[i] = polygon.get();
                vertices[i + 2] = polygon.get();
            }
            float[] mvp = new float[16];
            // Per-plane matrix: viewProjection × that plane's model matrix.
            Matrix.multiplyMM(mvp, 0, viewProjection, 0, models.get(p), 0);
            GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvp, 0);
            GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 0,
                    BackgroundRenderer.floatBuffer(vertices));
            GLES20.glEnableVertexAttribArray(positionAttrib);
            // The fan starts from the first vertex, which covers a convex polygon.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertices.length / 3);
            GLES20.glDisableVertexAttribArray(positionAttrib);
        }
        // Blending is turned off again; depth state is not changed here.
        GLES20.glDisable(GLES20.GL_BLEND);
        Logger.checkGlError("PlaneRenderer.draw");
    }
}
