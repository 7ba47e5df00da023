/*
 * Scales the target view uniformly by multiplying each scale event's factor into a running value,
 * with the pivot set at the focus where the pinch begins. Updates are made under the lock shared
 * with the translation listener.
 */
package com.torrerio.ar.areffect.component;

import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.concurrent.locks.Lock;

class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    private View targetView;
    private boolean active = true;
    private float currentScale = 1f;
    private float previousScale = 1f;
    private final Lock lock;

    public ScaleListener(View targetView, Lock lock) {
        this.targetView = targetView;
        this.lock = lock;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        lock.lock();
        try {
            // For example, a base of 2 and a factor of 1.1 give 2.2, which becomes the base for
            // the next event.
            currentScale = previousScale * detector.getScaleFactor();
            targetView.setScaleX(currentScale);
            targetView.setScaleY(currentScale);
            previousScale = currentScale;
        } catch (Exception e) {
            return false;
        } finally {
            lock.unlock();
        }

        // Consumed, so the detector's next factor is relative to this event.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        targetView.setPivotX(detector.getFocusX()); // set pivot by current focus point
        targetView.setPivotY(detector.getFocusY());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    float getCurrentScale() {
        return currentScale;
    }

    /**
     * Both values are reset, so the next pinch continues from this scale.
     */
    void setCurrentScale(float scale) {
        this.currentScale = scale;
        targetView.setScaleX(currentScale);
        targetView.setScaleY(currentScale);
        previousScale = currentScale;
    }
}
