// Stand-in for the forked scene-graph renderer's SceneView (the renderer can't be had): a SurfaceView
// holding a Scene. resume() starts a frame loop on the main looper (a frame each 16 ms) that runs the scene's update
// listeners once a frame; pause() stops it. Touches go to the scene. Nothing is drawn.
package com.google.are.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.are.sceneform.rendering.Renderer;

public class SceneView extends SurfaceView implements Runnable {
    private static final long FRAME_MILLIS = 16;

    private final Scene scene = createScene();
    private final Renderer renderer = new Renderer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private long lastFrameNanos;

    public SceneView(Context context) {
        super(context);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The scene of this view; a subclass may give its own kind. */
    protected Scene createScene() {
        return new Scene(this);
    }

    public Scene getScene() {
        return scene;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public void resume() throws CameraNotAvailableException {
        if (!running) {
            running = true;
            lastFrameNanos = 0;
            handler.postDelayed(this, FRAME_MILLIS);
        }
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(this);
    }

    public void destroy() {
        pause();
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        long frameTimeNanos = SystemClock.uptimeNanos();
        long delta = lastFrameNanos == 0 ? 0 : frameTimeNanos - lastFrameNanos;
        lastFrameNanos = frameTimeNanos;
        onBeginFrame(frameTimeNanos);
        scene.dispatchUpdate(new FrameTime(frameTimeNanos, delta));
        handler.postDelayed(this, FRAME_MILLIS);
    }

    /** Called before the update listeners of each frame. */
    protected void onBeginFrame(long frameTimeNanos) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        scene.onTouchEvent(motionEvent);
        return true;
    }
}
