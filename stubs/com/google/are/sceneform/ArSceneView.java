// Stand-in for the forked scene-graph renderer's ArSceneView: a SceneView over the real ARCore Session.
// Each frame it updates the session, keeps the frame and follows the camera's pose; getArFrame() is
// null while there is no session. It sets ARPlatForm to AR_CORE.
package com.google.are.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.are.sceneform.rendering.CameraStream;
import com.google.are.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends SceneView {
    private Session session;
    private Frame arFrame;
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private final CameraStream cameraStream = new CameraStream();

    public ArSceneView(Context context) {
        super(context);
        ARPlatForm.setEngineType(ARPlatForm.EngineType.AR_CORE);
    }

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ARPlatForm.setEngineType(ARPlatForm.EngineType.AR_CORE);
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public Frame getArFrame() {
        return arFrame;
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    public CameraStream getCameraStream() {
        return cameraStream;
    }

    @Override
    public void resume() throws CameraNotAvailableException {
        if (session != null) {
            session.resume();
        }
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
        if (session != null) {
            session.pause();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (session != null) {
            session.close();
            session = null;
        }
    }

    @Override
    protected void onBeginFrame(long frameTimeNanos) {
        if (session == null) {
            return;
        }
        try {
            arFrame = session.update();
            getScene().getCamera().setWorldPose(arFrame.getCamera().getDisplayOrientedPose());
        } catch (Exception e) {
            Log.e("ArSceneView", "session update failed", e);
        }
    }
}
