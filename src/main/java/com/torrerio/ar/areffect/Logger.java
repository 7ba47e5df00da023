/*
 * Helpers for GLES20. createProgram compiles both shaders through loadShader and links them; on
 * any compile or link failure it logs the driver's info log and returns 0. checkGlError turns a
 * pending GL error into a RuntimeException. Every call needs a current GL context on the calling
 * thread.
 */
package com.torrerio.ar.areffect;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GLES20 着色器程序与错误检查工具
 */
public class Logger {
    private static final String TAG = "Logger";

    /**
     * 编译并链接着色器程序；失败时记录日志并返回 0
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // If either shader failed to compile, the caller gets 0 as the program.
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, fragmentShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // On a link failure the program is deleted before 0 is returned.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * 检查 GL 错误，有错误时记录日志并抛出异常
     */
    public static void checkGlError(String op) {
        // glGetError returns one error flag per call, so only that one is reported here.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A compile status of 0 means failure: the shader is deleted and 0 is returned.
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
