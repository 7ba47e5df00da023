package com.torrerio.ar.areffect.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/***
 * A circular view that shows the area of the bound view around a given position.
 */
public class BubbleView extends BitmapCacheLayout {
    /**
     * Magnifier that redraws the bound view's caches inside a circle centred on the view, with the
     * magnification set by setScale.
     */
    public BubbleView(Context context) {
        super(context);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Draws only when buildBitmapCache reports a rebuild: a repeated clamped centre that was drawn,
     * or any failure while caching, leaves the last frame on screen.
     */
    public void update(float ax, float ay) {
        if (buildBitmapCache((int) ax, (int) ay, true)) {
            drawToSurface();
        }
    }

    public void update(MotionEvent event) {
        if (buildBitmapCache((int) event.getX(), (int) event.getY(), true)) {
            drawToSurface();
        }
    }

    private void drawToSurface() {
        if (bitmapCache == null && surfaceBitmapCache == null) {
            return;
        }
        // Calls that come within 33 ms of the last drawn frame are dropped, not queued; the centre is
        // forgotten so that a later update at the same point draws it.
        if (!checkFrameDuration()) {
            centerPointCache = null;
            return;
        }
        synchronized (this) {
            Canvas canvas = null;
            SurfaceHolder holder = getSurfaceHolder();
            try {
                canvas = holder.lockCanvas();
                // compute scale
                float parentScale = scale * Math.min(boundView.getScaleX(), boundView.getScaleY());

                // compute matrix shared by both caches
                Matrix matrix = new Matrix();
                float scaleW = parentScale;
                float scaleH = parentScale;
                matrix.setScale(scaleW, scaleH);
                // Scales about the view centre and shifts by any margin left by clipping; for
                // example, parentScale 2, width 200, marginLeft 10 gives 20 - 100 = -80.
                matrix.postTranslate(
                        (float) marginLeft * parentScale - width * (0.5f * (parentScale - 1)),
                        (float) marginTop * parentScale - height * (0.5f * (parentScale - 1))
                );

                // draw the bound view cache
                if (bitmapCache != null) {
                    Paint paint = createPaintByBitmap(matrix, bitmapCache);
                    canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, paint);
                }

                // draw the external surface cache
                if (surfaceBitmapCache != null) {
                    Paint paint = createPaintByBitmap(matrix, surfaceBitmapCache);
                    canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, paint);
                }

                // Turns off the drawing cache that buildBitmapCache enabled.
                boundView.setDrawingCacheEnabled(false);
            } catch (Exception e) {
                Log.e(BubbleView.class.getSimpleName(), "updateFrame: failed");
            } finally {
                // lockCanvas can return null, and only a locked canvas may be posted.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Read at the next draw; it has no effect on an existing frame.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }
}
