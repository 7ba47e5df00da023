/*
 * Drags the target view by setting its translation to the value saved at touch-down plus the raw
 * screen offset between the down event and the current move event. The update is made under the
 * lock shared with the scale listener.
 */
package com.torrerio.ar.areffect.component;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.locks.Lock;

class TranslationListener extends GestureDetector.SimpleOnGestureListener {

    private View targetView;
    private final Lock lock;
    private float translationX = 0f;
    private float translationY = 0f;
    private final float touchSlop = 4.0f;
    private boolean active = false;

    public TranslationListener(View targetView, Lock lock) {
        this.targetView = targetView;
        this.lock = lock;
    }

    Point getTranslation() {
        return new Point(Math.round(translationX), Math.round(translationY));
    }

    /**
     * The saved base is updated here as well, so getTranslation and the next drag start from this
     * point.
     */
    void setTranslation(Point point) {
        this.translationX = point.x;
        this.translationY = point.y;
        targetView.setTranslationY(translationY);
        targetView.setTranslationX(translationX);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        lock.lock();
        try {
            // Raw screen coordinates are used because they do not shift as the view moves. For
            // example, a base of (20, 0), a down at (100, 100) and a move at (150, 130) give (70,
            // 30).
            targetView.setTranslationX(e2.getRawX() - e1.getRawX() + translationX);
            targetView.setTranslationY(e2.getRawY() - e1.getRawY() + translationY);
        } catch (Exception e) {
            return false;
        } finally {
            lock.unlock();
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Taking a snapshot here makes each drag add to wherever the view already was.
        translationX = targetView.getTranslationX();
        translationY = targetView.getTranslationY();
        return super.onDown(e);
    }
}
