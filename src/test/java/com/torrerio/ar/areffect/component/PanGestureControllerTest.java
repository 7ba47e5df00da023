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

    private static void drag(PanGestureController controller, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        controller.updateTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        controller.updateTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        controller.updateTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, toY, 0));
        controller.updateTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void dragPansTheViewFromItsTranslationOnlyWhileEnabled() {
        View view = new View(RuntimeEnvironment.getApplication());
        PanGestureController controller = new PanGestureController(view);

        drag(controller, 10, 10, 110, 60);
        assertEquals(0f, view.getTranslationX(), 0f);

        controller.setEnabled(true);
        controller.setCurrentPoint(new Point(5, 5));
        drag(controller, 10, 10, 110, 60);
        assertEquals(105f, view.getTranslationX(), 0.01f);
        assertEquals(55f, view.getTranslationY(), 0.01f);

        controller.setScale(2f);
        assertEquals(2f, view.getScaleX(), 0f);
        assertEquals(2f, controller.getScale(), 0f);
    }
}
