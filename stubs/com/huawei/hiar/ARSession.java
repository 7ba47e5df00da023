// Stand-in for Huawei's AR Engine (a device service that can't be had): a session on the AR Engine service. It needs the service
// installed; configuring, pausing and the camera texture change nothing here; with no device here each update gives a frame whose camera is not tracking and which hits
// nothing, and there are no planes.
package com.huawei.hiar;

import android.content.Context;

import com.huawei.hiar.exceptions.ARUnavailableServiceNotInstalledException;

import java.util.ArrayList;
import java.util.Collection;

public class ARSession {
    public ARSession(Context context) {
        if (!AREnginesApk.isAREngineApkReady(context)) {
            throw new ARUnavailableServiceNotInstalledException();
        }
    }

    public void configure(ARConfigBase config) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void setCameraTextureName(int textureName) {
    }

    public ARFrame update() {
        return new ARFrame(new ARCamera(ARPose.IDENTITY, ARTrackable.TrackingState.PAUSED), new ArrayList<>());
    }

    public <T extends ARTrackable> Collection<T> getAllTrackables(Class<T> type) {
        return new ArrayList<>();
    }
}
