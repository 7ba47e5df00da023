/*
 * Robolectric tests for a controller that moves and scales a bound view from raw touch events. The
 * tests check that nothing moves while the controller is disabled, that a one-finger drag sets the
 * translation, and that a two-finger spread sets the scale. Each test builds its MotionEvents by
 * hand and feeds them straight into updateTouchEvent, so no view dispatch is involved.
 */
package com.torrerio.ar.areffect.component;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanGestureControllerTest {

    /**
     * Sends one gesture: a down, two moves and an up, 20 ms apart and sharing one down time, so
     * the controller sees a single continuous drag whose first move lands halfway between the
     * ends.
     */
    private static void drag(PanGestureController controller, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        controller.updateTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        controller.updateTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        controller.updateTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, toY, 0));
        controller.updateTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void dragPansAndPinchZoomsTheViewOnlyWhileEnabled() {
        View view = new View(RuntimeEnvironment.getApplication());
        PanGestureController controller = new PanGestureController(view);

        // While disabled, the same drag that later moves the view leaves its translation at zero.
        drag(controller, 10, 10, 110, 60);
        assertEquals(0f, view.getTranslationX(), 0f);

        controller.setEnabled(true);
        controller.setCurrentPoint(new Point(5, 5));
        drag(controller, 10, 10, 110, 60);
        // The expected translation is the current point plus the drag offset: 5 + (110 - 10) = 105
        // and 5 + (60 - 10) = 55.
        assertEquals(105f, view.getTranslationX(), 0.01f);
        assertEquals(55f, view.getTranslationY(), 0.01f);

        // A pinch opening from 150 px to 250 px zooms 250/150.
        long t = SystemClock.uptimeMillis();
        // The action bits carry pointer index 1, so this event marks the second finger going down,
        // starting 100 px from the first.
        controller.updateTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        for (int span = 150; span <= 250; span += 50) {
            controller.updateTouchEvent(pinch(t + span, MotionEvent.ACTION_MOVE, span));
        }
        assertEquals(250f / 150, view.getScaleX(), 0.01f);
    }

    /**
     * Builds a two-pointer event with ids 0 and 1 on the line y = 100, at x = 100 and x = 100 +
     * span, so the gap between the fingers equals span.
     */
    private static MotionEvent pinch(long t, int action, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + i * span;
            coords[i].y = 100;
        }
        return MotionEvent.obtain(t, t, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
