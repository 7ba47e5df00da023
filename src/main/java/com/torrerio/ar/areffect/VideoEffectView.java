/*
 * Plays a video through MediaPlayer into an OpenGL ES 2 external texture and draws it as a
 * full-view quad in a GLSurfaceView stacked with the scene view, so 3D content shows over the
 * footage. The constructors build the view stack and vertex buffers. setDataSource or
 * setMediaPlayer then prepares a player and, for the first player, attaches this class as
 * renderer, which leads to onSurfaceCreated compiling the shaders and handing the player a Surface
 * over a SurfaceTexture. onFrameAvailable flags new frames and notifies listeners, and onDrawFrame
 * latches them under the same lock. Video size reports resize both surfaces to the video's aspect,
 * and frames can be read back into a Bitmap.
 */
package com.torrerio.ar.areffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.widget.RelativeLayout;

import com.google.android.filament.View;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoEffectView extends EffectView implements
        SurfaceTexture.OnFrameAvailableListener,
        MediaPlayer.OnVideoSizeChangedListener, GLSurfaceView.Renderer {
    /**
     * Message code for posting a new surface size to messageHandler.
     */
    public static final int UPDATE_UI_SIZE = 0x11;
    /**
     * Chooses the stacking in setUp: true places the video surface beneath a translucent scene
     * view by child order; false raises the scene view by z-order.
     */
    private static boolean useOverlay = true;
    // 顶点位置
    private final float[] vertexCoords = {1, -1, 0, // bottom right
            -1, -1, 0, // bottom left
            1, 1, 0, // top right
            -1, 1, 0 // top left
    };
    // 顶点位置缓冲
    private FloatBuffer vertexBuffer;
    /**
     * Quad projection; it stays all zeros, so the quad is not visible, until fitViewport sets it
     * to identity on the first video size report.
     */
    private final float[] mvpMatrix = new float[16];
    // 纹理坐标
    private final float[] texCoords = {1, 0, // bottom right
            0, 0, // bottom left
            1, 1, // top right
            0, 1 // top left
    };
    // 纹理坐标缓冲
    private FloatBuffer texCoordBuffer;
    // OpenGL ES着色器程序ID
    private int programId;
    /**
     * Shader handles, filled in onSurfaceCreated on the GL thread.
     */
    private int positionAttribLocation;
    private int mvpMatrixLocation;
    private int texMatrixLocation;
    private int textureUniformLocation;
    private int texCoordAttribLocation;
    /**
     * External OES texture that the SurfaceTexture writes decoded frames into.
     */
    private int textureId;
    private SurfaceTexture surfaceTexture;
    /**
     * Per-frame texture transform from SurfaceTexture, passed to the shader as uSTMatrix.
     */
    private float[] texMatrix = new float[16];
    /**
     * Set by onFrameAvailable and cleared by onDrawFrame, both holding this object's lock.
     */
    private boolean newFrameAvailable;
    // 播放器
    protected MediaPlayer mediaPlayer;
    // 是否有播放数据
    private boolean started = false;
    // Set once the player has finished preparing.
    private boolean prepared = false;
    // 视图大小
    private int viewWidth;
    private int viewHeight;


    /**
     * 播放开始时间
     */
    protected long startTime;
    private GLSurfaceView glSurfaceView;

    /**
     * Created without a Looper, so messages run on the thread that constructed the view; layout
     * changes from fitViewport are applied there.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI_SIZE:
                    int[] wh = (int[]) msg.getData().get("WH");
                    if (wh != null) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wh[0], wh[1]);
                        glSurfaceView.setLayoutParams(params);
                        // Both surfaces get the same size so the scene lines up with the video.
                        getSceneView().setLayoutParams(params);
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Controls whether onDrawFrame reads back each frame; drawingCache holds the latest flipped
     * copy.
     */
    private boolean drawingCacheEnabled = false;
    private Bitmap drawingCache = null;

    public VideoEffectView(Context context) {
        super(context);
        setUp();
        onResume();
    }

    public VideoEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
        onResume();
    }

    public VideoEffectView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
        onResume();
    }

    public VideoEffectView(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setUp();
        onResume();
    }

    private void setUp() {
        if (useOverlay) {
            // The scene and foreground views are removed and re-added so the GLSurfaceView comes
            // first among the children, then the scene view, then the foreground view.
            removeView(getSceneView());
            removeView(getForegroundView());
            glSurfaceView = new GLSurfaceView(getContext());
            addView(glSurfaceView);
            addView(getSceneView());
            // The scene surface and its Filament view are made translucent so the video shows
            // through empty pixels.
            getSceneView().getHolder().setFormat(PixelFormat.TRANSLUCENT);
            getSceneView().getRenderer().getFilamentView().setBlendMode(View.BlendMode.TRANSLUCENT);
            addView(getForegroundView());
        } else {
            getSceneView().setZOrderOnTop(true);
            getSceneView().setZOrderMediaOverlay(true);
            getSceneView().getHolder().setFormat(PixelFormat.TRANSLUCENT);
            getSceneView().getRenderer().getFilamentView().setBlendMode(View.BlendMode.TRANSLUCENT);
            glSurfaceView = new GLSurfaceView(getContext());
            addView(glSurfaceView);
        }
        // 加载顶点位置信息
        synchronized (this) {
            newFrameAvailable = false;
        }
        // glVertexAttribPointer reads direct buffers in native order at 4 bytes per float;
        // position(0) rewinds them after put advanced them.
        vertexBuffer = ByteBuffer
                .allocateDirect(vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexCoords);
        vertexBuffer.position(0);

        // 纹理顶点数据缓存
        texCoordBuffer = ByteBuffer
                .allocateDirect(texCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(texCoords);
        texCoordBuffer.position(0);

        // GLSurfaceView needs the client version before setRenderer, which setMediaPlayer calls.
        glSurfaceView.setEGLContextClientVersion(2);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // OpenGL ES自定义着色器
        String vertexShader = "attribute vec4 aPosition;//顶点位置\n" +
                "attribute vec4 aTexCoord;//S T 纹理坐标\n" +
                "varying vec2 vTexCoord;\n" +
                "uniform mat4 uMatrix;\n" +
                "uniform mat4 uSTMatrix;\n" +
                "void main() {\n" +
                "    vTexCoord = (uSTMatrix * aTexCoord).xy;\n" +
                "    gl_Position = uMatrix*aPosition;\n" +
                "}";
        String fragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTexCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor=texture2D(sTexture, vTexCoord);\n" +
                "}";
        // Runs on the GL thread only after the first setMediaPlayer has set the renderer, so
        // mediaPlayer is already assigned here.
        programId = Logger.createProgram(vertexShader, fragmentShader);

        positionAttribLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "uMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(programId, "uSTMatrix");
        textureUniformLocation = GLES20.glGetUniformLocation(programId,
                "sTexture");
        texCoordAttribLocation = GLES20.glGetAttribLocation(programId,
                "aTexCoord");

        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        Logger.checkGlError("glBindTexture mTextureID");
        // Nearest filtering when shrinking, linear when enlarging.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // 创建所需资料
        surfaceTexture = new SurfaceTexture(textureId);
        // Each decoded frame triggers onFrameAvailable; the texture changes only when onDrawFrame
        // calls updateTexImage.
        surfaceTexture.setOnFrameAvailableListener(this);
        Surface surface = new Surface(surfaceTexture);
        // 设置播放器
        mediaPlayer.setSurface(surface);
    }

    /**
     * 设置数据源
     *
     * @param path 数据地址
     */
    public void setDataSource(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // setMediaPlayer starts async preparation with its own prepared listener; the one set
            // below replaces it and also rewinds to 0. An IOException from setDataSource becomes
            // an IllegalArgumentException naming the path.
            setMediaPlayer(mediaPlayer);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    mp.seekTo(0);
                }
            });
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open " + path, e);
        }

    }

    /**
     * 设置播放器
     *
     * @param mediaPlayer 播放器
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        // The renderer is set with the first player. A later player replaces the one before, which
        // is released, and draws into the same surface.
        MediaPlayer previous = this.mediaPlayer;
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Looping is off, so playback stops at the end of the video.
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // Both flags are reset for the new player; the listener sets prepared once prepareAsync
        // completes.
        prepared = false;
        mediaPlayer.setOnPreparedListener(mp -> prepared = true);
        mediaPlayer.prepareAsync();
        started = false;
        // 设置渲染对象
        if (previous == null) {
            glSurfaceView.setRenderer(this);
        } else {
            previous.release();
            if (surfaceTexture != null)
                mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        // Starting before preparation finishes plays nothing (the player reports an error). In that
        // case the prepared listener is replaced so playback begins once the player is ready. A
        // started player has been prepared.
        if (prepared) {
            mediaPlayer.start();
            startTime = System.currentTimeMillis();
            started = true;
        } else {
            mediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            prepared = true;
                            started = true;
                            mp.start();
                            startTime = System.currentTimeMillis();
                        }
                    });
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // started is set only once the player has actually started, so pausing before then does
        // nothing.
        if (started)
            mediaPlayer.pause();
    }

    /**
     * 停止播放
     */
    public void stop() {
        // The player is paused at the start and stays prepared, so a later start plays again.
        if (started) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (isDebug)
            Log.d("VideoEffectView", "onSurfaceChanged: " + width + " " + height);
        // Kept for glViewport in onDrawFrame and for the aspect ratio in fitViewport.
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Uses the same lock as onFrameAvailable; updateTexImage must run on the GL thread with
        // the context current, so latching happens here rather than in the callback.
        synchronized (this) {
            if (newFrameAvailable) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(texMatrix);
                newFrameAvailable = false;
            }
        }

        GLES20.glUseProgram(programId);

        // 传入投影矩阵
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);

        //激活纹理矩阵
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);

        // 载入点位置数据
        vertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(positionAttribLocation);
        // Stride of 12 bytes for three floats per vertex; the texture coordinates below use 8
        // bytes for two floats.
        GLES20.glVertexAttribPointer(positionAttribLocation, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);

        // 激活纹理坐标
        texCoordBuffer.position(0);
        GLES20.glEnableVertexAttribArray(texCoordAttribLocation);
        GLES20.glVertexAttribPointer(texCoordAttribLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // The sampler reads texture unit 0, where the external texture was just bound.
        GLES20.glUniform1i(textureUniformLocation, 0);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // Four vertices drawn as a strip in the order bottom right, bottom left, top right, top
        // left form two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        if (drawingCacheEnabled) {
            int h = glSurfaceView.getHeight();
            int w = glSurfaceView.getWidth();
            // Four bytes per pixel, e.g. 4 × 1080 × 607 = 2,622,240 bytes per frame. glReadPixels
            // starts at the bottom row, hence the (1, −1) flip; only this GL surface is captured,
            // not the scene view.
            ByteBuffer buffer = ByteBuffer.allocateDirect(4 * w * h);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            buffer.rewind();
            // 读出的像素为每像素4字节的RGBA
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            Matrix matrix = new Matrix();
            matrix.setScale(1, -1);
            drawingCache = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Listeners are notified for every frame while this lock is held, before the GL thread has
        // drawn the frame.
        newFrameAvailable = true;
        if (isDebug)
            Log.e("VideoEffectView", "onFrameAvailable: " + System.currentTimeMillis());
        if (onUpdateListeners != null)
            for (OnUpdateListener listener : onUpdateListeners)
                listener.onUpdate();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int videoWidth, int videoHeight) {
        if (isDebug)
            Log.d("VideoEffectView", "onVideoSizeChanged: " + videoWidth + " " + videoHeight);
        fitViewport(videoWidth, videoHeight);
    }

    /**
     * 适应到窗口大小
     *
     * @param videoWidth  视频宽度
     * @param videoHeight 视频高度
     */
    private void fitViewport(int videoWidth, int videoHeight) {
        // Letterboxes the video by shrinking the view to its aspect: for a 1080×1920 view (0.5625)
        // and 16:9 video (1.778), the height becomes 1080 / 1.778 ≈ 607. The quad then fills the
        // resized surface as it is.
        float viewRatio = (float) viewWidth / (float) viewHeight;
        float videoRatio = (float) videoWidth / (float) videoHeight;
        float displayWidth = viewWidth;
        float displayHeight = viewHeight;
        android.opengl.Matrix.setIdentityM(mvpMatrix, 0);
        if (videoRatio > viewRatio) {
            displayHeight = displayWidth / videoRatio;
        } else {
            displayWidth = videoRatio * displayHeight;
        }
        Bundle bundle = new Bundle();
        bundle.putIntArray("WH", new int[]{(int) displayWidth, (int) displayHeight});
        Message message = messageHandler.obtainMessage();
        message.what = UPDATE_UI_SIZE;
        message.setData(bundle);
        // An uptime of 0 is already past, so the message goes ahead of any queued with a later
        // time.
        messageHandler.sendMessageAtTime(message, 0);

    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public android.view.View getVideoView() {
        return glSurfaceView;
    }

    @Override
    public void addOnUpdateListener(final OnUpdateListener onUpdateListener) {
        // The list is created lazily with a double-checked lock on this object; the add itself
        // runs outside the lock.
        if (onUpdateListeners == null)
            synchronized (this) {
                if (onUpdateListeners == null)
                    onUpdateListeners = new ArrayList<>();
            }
        onUpdateListeners.add(onUpdateListener);
    }

    public boolean isPlaying() {
        // Needs a player to have been set; until then mediaPlayer is null.
        return mediaPlayer.isPlaying();
    }

    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    @Override
    public void setDrawingCacheEnabled(boolean drawingCacheEnabled) {
        this.drawingCacheEnabled = drawingCacheEnabled;
        // Disabling drops the last captured bitmap, so getDrawingCache returns null.
        if (!this.drawingCacheEnabled)
            drawingCache = null;
    }


    @Override
    public Bitmap getDrawingCache() {
        // Returns the frame captured by the latest onDrawFrame while capture was enabled, or null.
        return drawingCache;
    }

    /**
     * Left empty: the cache is filled only by onDrawFrame.
     */
    @Override
    public void buildDrawingCache() {

    }
}
