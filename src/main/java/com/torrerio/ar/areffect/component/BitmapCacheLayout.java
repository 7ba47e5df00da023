/*
 * A FrameLayout that fills itself with a translucent SurfaceView and cuts a window of a bound view
 * into bitmaps for subclasses to draw onto that surface. buildBitmapCache takes the bound view's
 * drawing cache, clamps the requested centre, crops a width×height window around it into
 * bitmapCache, and, for an EffectView, asks PixelCopy to copy its scene surface and crops the same
 * window into surfaceBitmapCache on this view's handler. The window size follows both the surface
 * size and the layout size. Destroying the surface drops both caches and the stored centre, so the
 * next build always runs. checkFrameDuration lets callers limit drawing to about 30 frames a
 * second.
 */
package com.torrerio.ar.areffect.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torrerio.ar.areffect.EffectView;

/**
 * A layout holding a transparent SurfaceView and bitmap caches of a bound view.
 */
class BitmapCacheLayout extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * bitmapCache is replaced before buildBitmapCache returns, while surfaceBitmapCache is only
     * replaced when the pixel copy callback runs, so it can still hold the previous window.
     */
    protected Bitmap bitmapCache, surfaceBitmapCache;  // cached bitmaps of the bound view and external surface
    protected View boundView; // view to be cached
    /**
     * width and height give the window size. tmpWidth and tmpHeight give its size after clipping
     * to the source, and lt_X and lt_Y give its top-left corner in the source. The pixel copy
     * callback reads these fields when it runs, not when it was requested.
     */
    protected int width = 200, height = 200, tmpWidth, tmpHeight, lt_X, lt_Y; // cache view size
    /**
     * These margins are how far the window ran past the source's left or top edge, and subclasses
     * use them to shift what they draw.
     */
    protected int marginTop = 0, marginLeft = 0; // cache view
    protected SurfaceView mSurfaceView, externalSurfaceView; // compute container / external container
    protected float scale = 1;
    /**
     * This is the last clamped centre that was cached; null means the next build is never skipped.
     */
    protected Point centerPointCache; // cache position

    // frame frequency setting
    private final long frameIntervalMs = 1000 / 30;
    private long lastFrameTime = 0;

    public BitmapCacheLayout(Context context) {
        super(context);
        initSurfaceView(context);
    }

    public BitmapCacheLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceView(context);
    }

    public BitmapCacheLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurfaceView(context);
    }

    public BitmapCacheLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSurfaceView(context);
    }

    /**
     * The translucent format lets content beneath the layout show through empty parts of the
     * surface. Registering this class as the callback keeps width and height and the caches in
     * step with the surface.
     */
    private void initSurfaceView(Context context) {
        mSurfaceView = new SurfaceView(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mSurfaceView, params);

        // 设置SurfaceView背景透明
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceView.getHolder().addCallback(this);
    }

    /**
     * The assignment is made under this object's monitor, the same lock BubbleView draws under. An
     * EffectView also supplies its scene SurfaceView as a second capture source.
     */
    public void bindView(View view) {
        synchronized (this) {
            this.boundView = view;
        }
        if (view instanceof EffectView) {
            this.externalSurfaceView = ((EffectView) view).getSceneView();
        }
    }

    /**
     * It returns true when a new window was cut. It returns false when the clamped centre is
     * unchanged or when any step throws. The null check sits outside the try, so a missing bound
     * view still propagates.
     */
    protected boolean buildBitmapCache(int cx, int cy, boolean clamp) {
        if (boundView == null) {
            throw new NullPointerException("BoundView was null.");
        }
        try {
            // restore cache
            boundView.setDrawingCacheEnabled(true);
            boundView.buildDrawingCache();
            Bitmap source = boundView.getDrawingCache();

            // clamp position
            Point clampedPoint = clampPoint(cx, cy, clamp);
            // Leaving early here skips all cropping when the centre repeats.
            if (centerPointCache != null && clampedPoint.x == centerPointCache.x && clampedPoint.y == centerPointCache.y) {
                return false;
            }
            // cache in the clamped area of boundView
            centerPointCache = clampedPoint;
            // For example, with a 200×200 window and centre (50, 300), lt_X = round(50 - 100) =
            // -50, which gives tmpWidth 150, marginLeft 50 and lt_X 0, while lt_Y = 200 and
            // marginTop stays 0.
            lt_X = Math.round(centerPointCache.x - width * 0.5F);
            lt_Y = Math.round(centerPointCache.y - height * 0.5F);
            tmpWidth = width;
            tmpHeight = height;
            if (lt_X < 0) {
                tmpWidth += lt_X;
                marginLeft = -lt_X;
                lt_X = 0;
            } else {
                marginLeft = 0;
            }
            if (lt_Y < 0) {
                tmpHeight += lt_Y;
                marginTop = -lt_Y;
                lt_Y = 0;
            } else {
                marginTop = 0;
            }
            // For example, a 1080-wide source with lt_X 900 overruns, since 900 + 200 > 1080, so
            // tmpWidth becomes 180.
            if (lt_X + width > source.getWidth()) {
                tmpWidth = source.getWidth() - lt_X;
            }
            if (lt_Y + height > source.getHeight()) {
                tmpHeight = source.getHeight() - lt_Y;
            }

            // build bitmap cache for background view
            this.bitmapCache = addBorder(Bitmap.createBitmap(source, lt_X + 1, lt_Y + 1, tmpWidth - 2, tmpHeight - 2), Color.WHITE);

            // build bitmap cache for front view
            if (externalSurfaceView != null) {
                final Bitmap copied = Bitmap.createBitmap(
                        externalSurfaceView.getWidth(), externalSurfaceView.getHeight(),
                        Bitmap.Config.ARGB_8888);
                // The callback crops with the same window and frames the result with transparent
                // pixels. If the window overruns the copied bitmap, the error is logged and the
                // previous surface cache is kept.
                PixelCopy.request(externalSurfaceView, copied, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        try {
                            BitmapCacheLayout.this.surfaceBitmapCache = addBorder(Bitmap.createBitmap(
                                    copied, lt_X + 1, lt_Y + 1, tmpWidth - 2, tmpHeight - 2), Color.TRANSPARENT);
                        } catch (IllegalArgumentException e) {
                            Log.e(BitmapCacheLayout.class.getSimpleName(), "buildBitmapCache: ", e);
                        }
                    }
                }, getHandler());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The result is 2 pixels larger in each dimension: it is filled with color, and the source is
     * drawn at (1, 1).
     */
    protected Bitmap addBorder(Bitmap bmp, int color) {
        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth() + 2, bmp.getHeight() + 2, bmp.getConfig());

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        canvas.drawBitmap(bmp, 1, 1, null);
        return bitmap;
    }

    /**
     * The bounds are the bound view's left, top, right and bottom edges in its parent's
     * coordinates. For example, with left 0 and right 1080, x = 1200 becomes 1080.
     */
    private Point clampPoint(int x0, int y0, boolean clamp) {
        if (!clamp) {
            return new Point(x0, y0);
        }
        if (x0 > boundView.getRight()) {
            x0 = boundView.getRight();
        } else if (x0 < boundView.getLeft()) {
            x0 = boundView.getLeft();
        }

        if (y0 < boundView.getTop()) {
            y0 = boundView.getTop();
        } else if (y0 > boundView.getBottom()) {
            y0 = boundView.getBottom();
        }
        return new Point(x0, y0);
    }

    protected Paint createPaintByBitmap(Matrix matrix, Bitmap bitmap) {
        final Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        // CLAMP repeats the edge pixels wherever the matrix maps the shape outside the bitmap.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        return paint;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nulling the centre here stops the next build from being skipped as a repeat.
        bitmapCache = null;
        surfaceBitmapCache = null;
        centerPointCache = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    protected SurfaceHolder getSurfaceHolder() {
        return mSurfaceView.getHolder();
    }

    public void clearCanvas() {
        SurfaceHolder holder = mSurfaceView.getHolder();
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(null);
            // SRC mode replaces pixels instead of blending, so the surface becomes fully
            // transparent. If lockCanvas yields null, the resulting exception is swallowed and
            // nothing is posted.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        } catch (Exception e) {
            return;
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    protected boolean checkFrameDuration() {
        // Because lastFrameTime starts at 0, the first call passes. For example, a call 20 ms
        // after a passing call returns false, and one 40 ms after returns true and restarts the
        // interval.
        if (System.currentTimeMillis() - lastFrameTime > frameIntervalMs) {
            lastFrameTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }
}
