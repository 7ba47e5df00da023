/*
 * Lets callers register reference images and receive, once per rendered frame, the augmented
 * images ARCore updated in that frame. It wraps the per-view AugmentedImageManager, and images are
 * added through it. The first listener, or the deprecated init, runs configure() once and sets
 * initialized. After that, each further image triggers configure() again so the session picks it
 * up. The listener is a Scene update callback, so only one is registered at a time, and it keeps
 * running until it is removed.
 */
package com.torrerio.ar.areffect.scanner;

import android.graphics.Bitmap;

import com.google.ar.core.AugmentedImage;
import com.google.are.sceneform.FrameTime;
import com.google.are.sceneform.Scene;
import com.torrerio.ar.areffect.AREffectView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 图片识别类.允许 AR 对指定图像进行扫描识别.
 * <p>添加监听时,若尚未配置,会自动执行图片识别的配置更新.</p>
 */
public class ImageScanner {
    private static ImageScanner instance = null;
    private AREffectView arView;
    private boolean enabled = true;//图片识别是否启用
    private boolean initialized = false;//是否已配置
    private AugmentedImageManager imageManager;
    private Scene.OnUpdateListener updateListener;
    private List<String> imageNames;

    private ImageScanner(AREffectView view) {
        this.arView = view;
        this.imageManager = AugmentedImageManager.getInstance(view);
        this.imageNames = new ArrayList<>();
    }

    public static ImageScanner getInstance(AREffectView view) {
        if (view == null)
            throw new NullPointerException();
        // Asking for a different view replaces the shared scanner, and through
        // AugmentedImageManager.getInstance also replaces the image manager and its images.
        if (instance == null || instance.arView != view) {
            instance = new ImageScanner(view);
        }
        return instance;
    }



    /**
     * 添加存放在 assets 下面的图片
     *
     * @param imgName 图片名称
     */
    public void addImage(String imgName) {
        // Before any listener is added, images only go into the database; the first configure()
        // brings them all into the session at once.
        imageManager.addImage(imgName);
        if (initialized)
            imageManager.configure();
    }

    /**
     * 添加 Bitmap 作为识别图片
     *
     * @param name   图片名称
     * @param bitmap {@link Bitmap}
     */
    public void addImage(String name, Bitmap bitmap) {
        imageManager.addImage(name, bitmap);
        if (initialized)
            imageManager.configure();
    }

    /**
     * 添加监听事件
     * @param listener 监听
     */
    public void addImageListener(final ImageListener listener) {
        // The listener takes the place of one added before.
        removeImageListener();
        updateListener = new Scene.OnUpdateListener() {
            @Override
            public void onUpdate(FrameTime frameTime) {
                // Fires on every scene update. The collection holds only the images whose tracking
                // changed in this frame, so it may be empty.
                Collection<AugmentedImage> updatedTrackables = arView.getArSceneView().getArFrame().getUpdatedTrackables(AugmentedImage.class);
              listener.onImageChanged(updatedTrackables);
            }
        };
        // Configuring here, before registering, means images added earlier are already in the
        // session when frames start arriving.
        if (!initialized){
            imageManager.configure();
            initialized=true;
        }
        arView.getArSceneView().getScene().addOnUpdateListener(updateListener);
    }

    @Deprecated
    public void init(){
        if (!initialized){
            imageManager.configure();
            initialized=true;
        }
    }

    /**
     * 移除监听
     */
    public void removeImageListener() {
        // The callback is detached but the field keeps it; disposeImageListener also clears the
        // field.
        if (updateListener != null) {
            arView.getArSceneView().getScene().removeOnUpdateListener(updateListener);
        }
    }

    /**
     * 移除监听并置空
     */
    public void disposeImageListener() {
        removeImageListener();
        updateListener = null;
    }



    public interface ImageListener {
        /**
         * 识别监听
         *
         * @param augmentedImages {@link Collection<AugmentedImage>}
         * @see AugmentedImage
         * @see com.google.ar.core.Anchor
         * @see com.google.ar.core.Trackable
         */
        void onImageChanged(Collection<AugmentedImage> augmentedImages);
    }
}
