// Stand-in for Huawei's AR Engine (a device service that can't be had): a camera frame of the session, with its camera and the
// planes a screen point hits.
package com.huawei.hiar;

import android.view.MotionEvent;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class ARFrame {
    private final ARCamera camera;
    private final List<ARHitResult> hits;

    ARFrame(ARCamera camera, List<ARHitResult> hits) {
        this.camera = camera;
        this.hits = hits;
    }

    public ARCamera getCamera() {
        return camera;
    }

    public List<ARHitResult> hitTest(MotionEvent motionEvent) {
        return new ArrayList<>(hits);
    }

    public boolean hasDisplayGeometryChanged() {
        return false;
    }

    /** The camera image fills the display as it is. */
    public void transformDisplayUvCoords(FloatBuffer uvCoords, FloatBuffer outUvCoords) {
        outUvCoords.put(uvCoords.duplicate());
        outUvCoords.rewind();
    }
}
