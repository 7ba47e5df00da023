/*
 * Loads an OBJ model from assets, with the diffuse colour and alpha of each material in the MTL
 * libraries it names, and draws it with one diffuse-lit shader. createOnGlThread must run first,
 * on the GL thread. It reads the lines, copies each face corner into its own position and normal
 * entry, groups triangle indices by the material active at that face, and builds the program.
 * updateModelMatrix sets the transform that draw combines with the view and projection, and draw
 * issues one indexed call per material group with alpha blending on.
 */
package com.torrerio.ar.highprecision;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.torrerio.ar.areffect.BackgroundRenderer;
import com.torrerio.ar.areffect.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取 assets 中的 OBJ 模型及其 MTL 材质颜色（Kd、d）并绘制，须在 GL 线程调用
 */
class ObjectRendererWithMtl {
    /**
     * The normal is transformed with w = 0 so the model-view translation leaves it alone, and
     * normalize removes the uniform scale from updateModelMatrix, which leaves vNormal in eye
     * space.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMvp;\n"
            + "uniform mat4 uModelView;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec3 aNormal;\n"
            + "varying vec3 vNormal;\n"
            + "void main() {\n"
            + "    vNormal = normalize((uModelView * vec4(aNormal, 0.0)).xyz);\n"
            + "    gl_Position = uMvp * aPosition;\n"
            + "}";
    /**
     * The light direction is fixed in eye space. Brightness is 0.4 + 0.6 × diffuse, so a face
     * turned away still gets 0.4 and one at diffuse 0.5 gets 0.7, all multiplied by uLight, while
     * the material's alpha passes through.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform vec4 uColor;\n"
            + "uniform float uLight;\n"
            + "varying vec3 vNormal;\n"
            + "void main() {\n"
            + "    float diffuse = max(dot(normalize(vNormal), normalize(vec3(0.3, 1.0, 0.5))), 0.0);\n"
            + "    gl_FragColor = vec4(uColor.rgb * (0.4 + 0.6 * diffuse) * uLight, uColor.a);\n"
            + "}";

    private final String objAsset;
    /**
     * Starts as identity, so drawing before updateModelMatrix shows the model at its own origin
     * and size.
     */
    private final float[] modelMatrix = new float[16];
    /**
     * Holds three floats per face corner, in the same order as normals, so one index picks both a
     * position and its normal.
     */
    private FloatBuffer positions;
    private FloatBuffer normals;
    /** The triangles of each material, with the material's colour. */
    private final List<ShortBuffer> parts = new ArrayList<>();
    /**
     * Runs parallel to parts: colors.get(i) is the RGBA set before drawing parts.get(i).
     */
    private final List<float[]> colors = new ArrayList<>();
    /**
     * The program and its attribute and uniform locations are filled in by createOnGlThread and
     * are zero until then.
     */
    private int program;
    private int positionAttrib;
    private int normalAttrib;
    private int mvpUniform;
    private int modelViewUniform;
    private int colorUniform;
    private int lightUniform;

    ObjectRendererWithMtl(String objAsset) {
        this.objAsset = objAsset;
        Matrix.setIdentityM(modelMatrix, 0);
    }

    /**
     * A missing OBJ or MTL asset raises IOException, and a bad number or reference throws from the
     * parsing, before any buffer or program is made.
     */
    void createOnGlThread(Context context) throws IOException {
        // For a/b.obj this gives a/, and a path with no slash gives nothing, so MTL libraries are
        // looked up next to the OBJ.
        String folder = objAsset.contains("/") ? objAsset.substring(0, objAsset.lastIndexOf('/') + 1) : "";
        List<float[]> vertices = new ArrayList<>();
        List<float[]> vertexNormals = new ArrayList<>();
        List<Float> outPositions = new ArrayList<>();
        List<Float> outNormals = new ArrayList<>();
        Map<String, float[]> materials = new HashMap<>();
        // Insertion order keeps material groups in the order faces first used them, which is also
        // the order they are drawn and blended in.
        Map<String, List<Short>> faces = new LinkedHashMap<>();
        // Faces before any usemtl are grouped under this initial name, which has no material entry
        // and so is drawn in the default white.
        String material = "";
        for (String line : readLines(context, objAsset)) {
            // readLines has already dropped blank lines, so f[0] is always a word; keywords not
            // listed here, such as vt, fall through to default.
            String[] f = line.trim().split("\\s+");
            switch (f[0]) {
                case "mtllib":
                    materials.putAll(readMaterials(context, folder + f[1]));
                    break;
                case "usemtl":
                    material = f[1];
                    break;
                case "v":
                    vertices.add(new float[]{Float.parseFloat(f[1]), Float.parseFloat(f[2]), Float.parseFloat(f[3])});
                    break;
                case "vn":
                    vertexNormals.add(new float[]{Float.parseFloat(f[1]), Float.parseFloat(f[2]), Float.parseFloat(f[3])});
                    break;
                case "f":
                    // A later usemtl naming the same material appends to its existing group rather
                    // than starting a new one.
                    List<Short> indices = faces.computeIfAbsent(material, k -> new ArrayList<>());
                    // This is the index of the face's first corner in the expanded list. For
                    // example, after two triangles there are 18 position floats, so first is 6.
                    int first = outPositions.size() / 3;
                    for (int i = 1; i < f.length; i++) {
                        // v, v/vt, v//vn or v/vt/vn, counted from 1.
                        String[] refs = f[i].split("/");
                        // OBJ references count from 1, hence the - 1; the position is copied per
                        // corner, so corners are never shared between faces.
                        for (float value : vertices.get(Integer.parseInt(refs[0]) - 1)) {
                            outPositions.add(value);
                        }
                        // A corner without a normal reference (v or v/vt) gets the up vector (0,
                        // 1, 0).
                        float[] normal = refs.length > 2 ? vertexNormals.get(Integer.parseInt(refs[2]) - 1) : new float[]{0, 1, 0};
                        for (float value : normal) {
                            outNormals.add(value);
                        }
                    }
                    // The polygon as a fan of triangles.
                    for (int i = 2; i < f.length - 1; i++) {
                        // For a quad, f has five tokens and i runs 2 to 3, giving corners (0, 1,
                        // 2) and (0, 2, 3) after first. The short cast keeps 16 bits, which
                        // GL_UNSIGNED_SHORT reads back as 0 to 65535.
                        indices.add((short) first);
                        indices.add((short) (first + i - 1));
                        indices.add((short) (first + i));
                    }
                    break;
                default:
                    break;
            }
        }
        positions = BackgroundRenderer.floatBuffer(toArray(outPositions));
        normals = BackgroundRenderer.floatBuffer(toArray(outNormals));
        for (Map.Entry<String, List<Short>> entry : faces.entrySet()) {
            // Each index takes two bytes, stored in native order in a direct buffer.
            ShortBuffer buffer = ByteBuffer.allocateDirect(entry.getValue().size() * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            for (short index : entry.getValue()) {
                buffer.put(index);
            }
            // Rewinding puts the position back at 0, so remaining() in draw is the full index
            // count.
            buffer.rewind();
            parts.add(buffer);
            // A material named by usemtl but found in no MTL file is drawn opaque white.
            colors.add(materials.containsKey(entry.getKey()) ? materials.get(entry.getKey()) : new float[]{1, 1, 1, 1});
        }
        program = Logger.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionAttrib = GLES20.glGetAttribLocation(program, "aPosition");
        normalAttrib = GLES20.glGetAttribLocation(program, "aNormal");
        mvpUniform = GLES20.glGetUniformLocation(program, "uMvp");
        modelViewUniform = GLES20.glGetUniformLocation(program, "uModelView");
        colorUniform = GLES20.glGetUniformLocation(program, "uColor");
        lightUniform = GLES20.glGetUniformLocation(program, "uLight");
        Logger.checkGlError("ObjectRendererWithMtl.createOnGlThread");
    }

    /**
     * 模型矩阵为给定矩阵再统一缩放 scale
     */
    void updateModelMatrix(float[] model, float scale) {
        // The result is model × scale, so the model is scaled about its own origin before the
        // given transform. With scale 2, the vertex (1, 0, 0) becomes (2, 0, 0) and is then placed
        // by model.
        float[] scaleMatrix = new float[16];
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, scale, scale, scale);
        Matrix.multiplyMM(modelMatrix, 0, model, 0, scaleMatrix, 0);
    }

    void draw(float[] viewMatrix, float[] projectionMatrix, float lightIntensity) {
        float[] modelView = new float[16];
        float[] mvp = new float[16];
        // Column-major products as android.opengl.Matrix uses them give modelView = view × model
        // and mvp = projection × view × model.
        Matrix.multiplyMM(modelView, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvp, 0, projectionMatrix, 0, modelView, 0);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(modelViewUniform, 1, false, modelView, 0);
        GLES20.glUniform1f(lightUniform, lightIntensity);
        // Client-side arrays with stride 0 hold three tightly packed floats per vertex.
        GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glVertexAttribPointer(normalAttrib, 3, GLES20.GL_FLOAT, false, 0, normals);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glEnableVertexAttribArray(normalAttrib);
        // Source-alpha blending lets each material's d value show through; groups are drawn in
        // first-use order, without depth sorting.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (int i = 0; i < parts.size(); i++) {
            GLES20.glUniform4fv(colorUniform, 1, colors.get(i), 0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, parts.get(i).remaining(), GLES20.GL_UNSIGNED_SHORT, parts.get(i));
        }
        // Blending and both attribute arrays are switched off again, so whatever is drawn next
        // starts without them.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(normalAttrib);
        Logger.checkGlError("ObjectRendererWithMtl.draw");
    }

    /** The colour (Kd, with d as alpha) of each material of an MTL file. */
    private static Map<String, float[]> readMaterials(Context context, String mtlAsset) throws IOException {
        // Kd or d lines before the first newmtl are skipped because current is still null. A
        // material without them stays (1, 1, 1, 1), and a repeated newmtl name replaces the
        // earlier entry.
        Map<String, float[]> materials = new HashMap<>();
        float[] current = null;
        for (String line : readLines(context, mtlAsset)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("newmtl")) {
                current = new float[]{1, 1, 1, 1};
                materials.put(f[1], current);
            } else if (f[0].equals("Kd") && current != null) {
                current[0] = Float.parseFloat(f[1]);
                current[1] = Float.parseFloat(f[2]);
                current[2] = Float.parseFloat(f[3]);
            } else if (f[0].equals("d") && current != null) {
                current[3] = Float.parseFloat(f[1]);
            }
        }
        return materials;
    }

    /**
     * Keeps only lines that are not blank and don't start with # at column 0, so an indented
     * comment line passes through. try-with-resources closes the reader even when reading fails.
     */
    private static List<String> readLines(Context context, String asset) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(asset)))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    private static float[] toArray(List<Float> values) {
        float[] array = new float[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}
