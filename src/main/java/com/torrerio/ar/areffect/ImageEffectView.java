/*
 * Shows a bitmap in an ImageView with a translucent SceneView stacked over it, so 3D nodes appear
 * on top of the image. updateImage posts the bitmap to a Handler. The handler's callback sets the
 * bitmap on the image view and, unless the size is locked, resizes both children to the bitmap's
 * aspect ratio within the available area. updateImage then calls each registered update listener
 * right away, which can be before the handler has shown the new bitmap. The last bitmap and the
 * last applied size are kept, so updateImage() with no argument can reshow the image and changes
 * of 1 px or less are ignored.
 */
package com.torrerio.ar.areffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.filament.View;
import com.google.are.sceneform.SceneView;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 用于显示图片的view,如果需要显示3D效果，则把3D节点添加到{@link SceneView}中，记得调用updateImage更新图片
 */
public class ImageEffectView extends EffectView {
    /**
     * This is the only message code the handler acts on; any other code is ignored.
     */
    private final int UPDATE_IMAGE_MESSAGE = 17;
    private ImageView imageView;
    private Bitmap bitmap;
    /**
     * 保护bitmap相关操作的锁
     */
    private Lock bitmapLock= new ReentrantLock(true);
    /**
     * While true, new bitmaps no longer change the view size; setSize still applies.
     */
    private boolean sizeLocked = false;
    /**
     * The size last applied, in pixels; it stays 0 until the first resize.
     */
    private float lastWidth = 0.0f;
    private float lastHeight = 0.0f;
    public ImageEffectView(Context context) {
        super(context);
    }

    public ImageEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageEffectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    protected void initView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(m_Context);
        this.addView(imageView, layoutParams);
        // The scene view is added after the image view so it draws above it. It is made
        // translucent and put on top of the window so the image shows through.
        m_SceneView = new SceneView(m_Context);
        this.addView(m_SceneView, layoutParams);
        m_SceneView.setZOrderOnTop(true);
        m_SceneView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        m_SceneView.getRenderer().getFilamentView().setBlendMode(View.BlendMode.TRANSLUCENT);

    }

    /**
     * The Handler is built on the constructing thread's Looper, so messages are handled later from
     * that thread's queue, not inside updateImage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_IMAGE_MESSAGE:
                    Bitmap nBitmap = (Bitmap) msg.obj;
                    imageView.setImageBitmap(nBitmap);
                    // The lock keeps the fit and the stored bitmap changing together. If the fit
                    // throws, the error is logged and the new bitmap is not stored, although the
                    // image view already shows it.
                    bitmapLock.lock();
                    try {
                        if (!sizeLocked){
                            fitToBitmap(nBitmap);
                        }
                        bitmap = nBitmap;
                    }catch (Exception e){
                        Log.w("ImageEffectView","updateBitMap: ",e);
                    }finally {
                        bitmapLock.unlock();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, and that method
            // does nothing here.
            return false;
        }
    });

    /**
     * Bitmaps with a zero dimension are ignored. If the view has not been laid out yet, the
     * screen size is used as the available area.
     */
    private void fitToBitmap(Bitmap bitmap) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (width == 0 || height == 0){
            return;
        }
        // The room is the view's own size, which the image view is fitted into.
        float resWidth= getWidth();
        float resHeight= getHeight();
        if (resWidth == 0 || resHeight == 0){
            //需要利用屏幕长宽
            WindowManager wm = (WindowManager) m_Context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            resWidth = outMetrics.widthPixels;
            resHeight = outMetrics.heightPixels;
        }
        // scale the available area to the bitmap's aspect ratio
        if (resWidth/resHeight> width/height){
            resWidth= resHeight*(width/height);
        }else {
            // For example, a 1080 x 1920 area with a 400 x 300 bitmap: 1080/1920 = 0.5625 is not
            // above 400/300 = 1.33, so the height becomes 1080 * 300/400 = 810, giving 1080 x 810.
            resHeight = resWidth *(height/width);
        }
        // Resizes when the width or the height differs from the last size by more than 1 px.
        if (Math.abs(lastWidth - resWidth) > 1.0f || Math.abs(lastHeight - resHeight) > 1.0f){
            applySize(resWidth,resHeight);
            lastWidth = resWidth;
            lastHeight = resHeight;
        }
    }

    /**
     * Reposts the bitmap the handler last stored, and returns false if none has been stored yet.
     */
    public boolean updateImage(){
        return updateImage(bitmap);
    }
    /**
     * Returns true once the bitmap is queued and every listener has run; a null bitmap or an
     * exception in either step returns false.
     */
    public boolean updateImage(Bitmap nBitmap) {
        if (nBitmap == null){
            return false;
        }
        try {
            Message message=new Message();
            message.what=UPDATE_IMAGE_MESSAGE;
            message.obj=nBitmap;
            handler.sendMessage(message);
        }catch (Exception e){
            Log.e("ImageEffectView","updateImage failed",e);
            return false;
        }
        try {
            setUp();
            return true;
        }catch (Exception e){
            Log.e("ImageEffectView","updateScene ",e);
        }
        return false;
    }

    private void setUp() {
        if (this.onUpdateListeners != null) {
            for (OnUpdateListener listener : this.onUpdateListeners) {
                listener.onUpdate();
            }
        }
    }
    @Override
    public void addOnUpdateListener(OnUpdateListener onUpdateListener) {
        // The null check is repeated inside synchronized(this) so that two callers arriving first
        // do not each create a list.
        if (this.onUpdateListeners == null) {
            synchronized (this){
                if (this.onUpdateListeners == null){
                    this.onUpdateListeners = new ArrayList();
                }
            }

        }
        this.onUpdateListeners.add(onUpdateListener);
    }

    public ImageView getImageView() {
        return imageView;

    }

    /**
     * Recorded as the last size, so fitToBitmap reapplies only when it differs by more than 1 px
     * in either dimension.
     */
    public void setSize(int width,int height){
        this.lastWidth = width;
        this.lastHeight = height;
        applySize(width,height);
    }

    public void lockSize(){
        sizeLocked = true;
    }
    public void unLockSize(){
        sizeLocked = false;
    }
    /**
     * Rounds to whole pixels and passes the image view's LayoutParams to the scene view too, so
     * both children get the same size.
     */
    private void applySize(float width,float height){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        layoutParams.width = Math.round(width);
        layoutParams.height = Math.round(height);
        imageView.setLayoutParams(layoutParams);
        m_SceneView.setLayoutParams(layoutParams);
    }
}
