// Stand-in for the forked scene-graph renderer's HwArSceneView: a SceneView over an AR Engine session. It
// holds the session and the latest frame, asks the bound background GL view for a render each frame,
// and sets ARPlatForm to AR_ENGINE.
package com.google.are.sceneform;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.huawei.hiar.ARFrame;
import com.huawei.hiar.ARSession;
import com.huawei.hiar.exceptions.ARCameraNotAvailableException;

public class HwArSceneView extends SceneView {
    private ARSession session;
    private ARFrame arFrame;
    private GLSurfaceView backgroundView;

    public HwArSceneView(Context context) {
        super(context);
        ARPlatForm.setEngineType(ARPlatForm.EngineType.AR_ENGINE);
    }

    public void setupSession(ARSession session) {
        this.session = session;
    }

    public ARSession getSession() {
        return session;
    }

    public ARFrame getArFrame() {
        return arFrame;
    }

    public void setArFrame(ARFrame arFrame) {
        this.arFrame = arFrame;
    }

    public void bindBackgroundRender(GLSurfaceView backgroundView) {
        this.backgroundView = backgroundView;
    }

    /** The light estimate of the frame is not used: nothing is lit here. */
    public void updateLightEstimate(ARFrame frame) {
    }

    @Override
    public void resume() {
        if (session != null) {
            session.resume();
        }
        try {
            super.resume();
        } catch (CameraNotAvailableException e) {
            throw new ARCameraNotAvailableException();
        }
    }

    @Override
    protected void onBeginFrame(long frameTimeNanos) {
        if (backgroundView != null) {
            backgroundView.requestRender();
        }
    }
}
