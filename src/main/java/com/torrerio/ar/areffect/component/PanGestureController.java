/*
 * Drives a view's position and size from touch input by sending one-finger event streams to a
 * GestureDetector whose TranslationListener moves the view, and two-finger streams to a
 * ScaleGestureDetector whose ScaleListener scales it. Both listeners are built in the constructor
 * and share one fair ReentrantLock around their view updates. Nothing reaches them until
 * setEnabled(true). The point and scale accessors delegate to the listeners.
 */
package com.torrerio.ar.areffect.component;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * control the gestures of ar-effect-view.
 */
public class PanGestureController {
    /**
     * updateTouchEvent looks up the detectors by the keys "scale" and "translation" stored in
     * initDetectors.
     */
    private HashMap<String, Object> gestureDetectors;
    private View targetView;
    private boolean enabled = false;
    private Context context;
    private Lock lock;
    private ScaleListener scaleListener;
    private TranslationListener translationListener;

    public PanGestureController(View view) {
        this.targetView = view;
        this.context = targetView.getContext();
        this.lock = new ReentrantLock(true);
        initDetectors();
    }

    /**
     * This is the translation saved at the last touch-down or setCurrentPoint, rounded; it is not
     * the live value during a drag.
     */
    public Point getCurrentPoint() {
        return translationListener.getTranslation();
    }

    public PanGestureController setCurrentPoint(Point translation) {
        translationListener.setTranslation(translation);
        return this;
    }

    public float getScale() {
        return scaleListener.getCurrentScale();
    }

    public PanGestureController setScale(float scale) {
        scaleListener.setCurrentScale(scale);
        return this;
    }

    public void updateTouchEvent(MotionEvent event) {
        if (!enabled) {
            return;
        }
        // Events with three or more pointers go to neither detector. A gesture that changes its
        // finger count hands each detector only part of its stream.
        switch (event.getPointerCount()) {
            case 1:
                ((GestureDetector) gestureDetectors.get("translation")).onTouchEvent(event);
                break;
            case 2:
                ((ScaleGestureDetector) gestureDetectors.get("scale")).onTouchEvent(event);
                break;
            default:
                break;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void initDetectors() {
        if (gestureDetectors == null) {
            synchronized (PanGestureController.class) {
                if (gestureDetectors == null) {
                    gestureDetectors = new HashMap<>();
                }
            }
        }

        // register scale listener
        scaleListener = new ScaleListener(targetView, lock);
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(context, scaleListener);
        // lower the minimum span between fingers through reflection
        try {
            // The detector's private mMinSpan field is set to 1 so that pinches with fingers close
            // together still count. On any reflection failure a warning is logged and the default
            // stays.
            Field fieldMinSpan = scaleGestureDetector.getClass().getDeclaredField("mMinSpan");
            fieldMinSpan.setAccessible(true);
            fieldMinSpan.set(scaleGestureDetector, 1);
        } catch (Exception e) {
            Log.w(PanGestureController.class.getSimpleName(), "fail to set mMinSpan.");
        }
        gestureDetectors.put("scale", scaleGestureDetector);

        // register translation listener
        translationListener = new TranslationListener(targetView, lock);
        GestureDetector gestureDetector = new GestureDetector(context, translationListener);
        gestureDetectors.put("translation", gestureDetector);
    }
}
