/*
 * Notices when the display rotation or view size changes and passes the new geometry to an ARCore
 * Session once per change. onSurfaceChanged and onDisplayChanged set a flag; updateSessionIfNeeded
 * applies rotation, width and height and clears it. onResume and onPause register and unregister
 * the display listener.
 */
package com.torrerio.ar.arlayer;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.ar.core.Session;

public class DisplayRotationHelper implements DisplayManager.DisplayListener {
    private boolean needsGeometryUpdate;
    private int viewWidth;
    private int viewHeight;
    private final Context context;
    private final Display display;

    public DisplayRotationHelper(Context context) {
        this.context = context;
        this.display = context.getSystemService(WindowManager.class).getDefaultDisplay();
    }

    public void onResume() {
        // A null handler means callbacks arrive on the calling thread's looper.
        this.context.getSystemService(DisplayManager.class).registerDisplayListener(this, null);
    }

    public void onPause() {
        this.context.getSystemService(DisplayManager.class).unregisterDisplayListener(this);
    }

    public void onSurfaceChanged(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.needsGeometryUpdate = true;
    }

    /**
     * Width and height come from the last onSurfaceChanged; after only a display change they stay
     * at their initial zero.
     */
    public void updateSessionIfNeeded(Session session) {
        if (this.needsGeometryUpdate) {
            session.setDisplayGeometry(this.display.getRotation(), this.viewWidth, this.viewHeight);
            this.needsGeometryUpdate = false;
        }

    }

    public int getRotation() {
        return this.display.getRotation();
    }

    public void onDisplayAdded(int displayId) {
    }

    public void onDisplayRemoved(int displayId) {
    }

    public void onDisplayChanged(int displayId) {
        this.needsGeometryUpdate = true;
    }
}
