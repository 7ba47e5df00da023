// Stand-in for the forked scene-graph renderer's SceneView (the renderer can't be had): a SurfaceView
// holding a Scene. resume() starts a frame loop on the Choreographer that runs the scene's update
// listeners once a frame; pause() stops it. Touches go to the scene. Nothing is drawn.
package com.google.are.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.are.sceneform.rendering.Renderer;

public class SceneView extends SurfaceView implements Choreographer.FrameCallback {
    private final Scene scene = new Scene(this);
    private final Renderer renderer = new Renderer();
    private boolean running;
    private long lastFrameNanos;

    public SceneView(Context context) {
        super(context);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    public void pause() {
        running = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    public void destroy() {
        pause();
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!running) {
            return;
        }
        long delta = lastFrameNanos == 0 ? 0 : frameTimeNanos - lastFrameNanos;
        lastFrameNanos = frameTimeNanos;
        onBeginFrame(frameTimeNanos);
        scene.dispatchUpdate(new FrameTime(frameTimeNanos, delta));
        Choreographer.getInstance().postFrameCallback(this);
    }

    /** Called before the update listeners of each frame. */
    protected void onBeginFrame(long frameTimeNanos) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return scene.onTouchEvent(motionEvent);
    }
}
