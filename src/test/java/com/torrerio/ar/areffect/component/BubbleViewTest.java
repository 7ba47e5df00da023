package com.torrerio.ar.areffect.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class BubbleViewTest {
    @Test
    public void cropsTheBoundViewAroundThePointWithinItsEdges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View content = new View(activity);
        content.layout(0, 0, 200, 100);
        BubbleView bubble = new BubbleView(activity);
        bubble.bindView(content);
        // The surface reports its size through the callback the layout registers.
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) bubble.getSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceChanged(holder, 0, 40, 40);
        }

        assertTrue(bubble.buildBitmapCache(100, 50, true));
        assertEquals(40, bubble.bitmapCache.getWidth());
        assertEquals(40, bubble.bitmapCache.getHeight());
        assertFalse(bubble.buildBitmapCache(100, 50, true));
        // A frame dropped for coming too soon is drawn by the next update at the same point.
        bubble.update(60, 50);
        bubble.update(70, 50);
        assertTrue(bubble.buildBitmapCache(70, 50, true));

        // Near the left edge the crop is cut there; past the bottom the point is held at the edge.
        assertTrue(bubble.buildBitmapCache(5, 300, true));
        assertEquals(25, bubble.bitmapCache.getWidth());
        assertEquals(20, bubble.bitmapCache.getHeight());

        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertTrue(bubble.bitmapCache == null);
    }
}
