/*
 * Pushes display rotation and viewport size to an ARCore session only after something changed.
 * onDisplayChanged and setViewport set a pending flag, and updateSession applies the geometry and
 * clears the flag. Display changes arrive only between registerListener and unregisterListener.
 */
package com.torrerio.ar.arcartograph;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.ar.core.Session;

/**
 * 屏幕旋转助手类
 */
final class DisplayRotationHelper implements DisplayManager.DisplayListener {
    private boolean pendingUpdate;
    private int viewportHeight;
    private int viewportWidth;
    private final Context context;
    private final Display display;

    public DisplayRotationHelper(Context context) {
        this.context = context;
        this.display = context.getSystemService(WindowManager.class).getDefaultDisplay();
    }

    //调用context的注册监听
    public void registerListener() {
        // A null handler delivers callbacks on the calling thread's looper.
        this.context.getSystemService(DisplayManager.class).registerDisplayListener(this, null);
    }

    //调用context的反注册监听
    public void unregisterListener() {
        this.context.getSystemService(DisplayManager.class).unregisterDisplayListener(this);
    }

    public void onDisplayAdded(int displayId) {
    }

    public void onDisplayRemoved(int displayId) {
    }

    //屏幕变化时标记需要更新
    public void onDisplayChanged(int displayId) {
        this.pendingUpdate = true;
    }

    //记录视口尺寸并标记需要更新
    public void setViewport(int width, int height) {
        this.viewportWidth = width;
        this.viewportHeight = height;
        this.pendingUpdate = true;
    }

    public void updateSession(Session session) {
        if (this.pendingUpdate) {
            // The rotation is read here at update time, so the latest orientation is used even if
            // several changes arrived.
            session.setDisplayGeometry(this.display.getRotation(), this.viewportWidth, this.viewportHeight);
            this.pendingUpdate = false;
        }
    }
}
