/*
 * Builds the set of reference images that ARCore should detect for one AREffectView and pushes
 * that set into the view's session. getInstance keeps one manager per view. addImage, given an
 * asset name or a bitmap, puts images into an AugmentedImageDatabase tied to the session.
 * configure() then attaches that database to the session's current configuration and applies it.
 * Images added after configure() reach the session only when configure() runs again.
 */
package com.torrerio.ar.areffect.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.ar.core.AugmentedImageDatabase;
import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.torrerio.ar.areffect.AREffectView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class AugmentedImageManager{
    /**
     * Shared manager. It is replaced whenever getInstance is called with a different view, and the
     * replacement starts with a fresh, empty image database.
     */
    private static AugmentedImageManager instance = null;
    private List<Bitmap> bitmaps;
    private Config config;
    private Context context;
    private Session session;
    private AugmentedImageDatabase imageDatabase;
    private AREffectView arView;

    /**
     * The view must already have a session, since both the config and the image database are built
     * from it.
     */
    private AugmentedImageManager(AREffectView view){
        this.bitmaps=new ArrayList<>();
        this.arView = view;
        this.context = view.getContext();
        this.session = arView.getArSceneView().getSession();
        this.config = new Config(session);
        this.imageDatabase = new AugmentedImageDatabase(session);

    }

    public static AugmentedImageManager getInstance(AREffectView view){
        if (instance == null || instance.arView != view) {
            instance = new AugmentedImageManager(view);
        }
        return instance;
    }

    /**
     * 添加图片
     * !<必须引用assets下面的图片>
     * @param imgName 图片名称
     */
    public void addImage(String imgName){
        // Images are keyed by their asset name. A file that can't be opened or decoded makes this
        // throw NullPointerException instead of adding anything.
        Bitmap bitmap = loadBitmap(imgName);
        if (bitmap == null) {
            throw new NullPointerException();
        }
        imageDatabase.addImage(imgName, bitmap);
        // The database is what matters here, because configure() swaps this config for the
        // session's own and reattaches the database to it.
        config.setAugmentedImageDatabase(imageDatabase);

    }

    /**
     * 添加图片
     * @see #loadBitmap(String)
     * @param name 图片名称
     * @param bitmap {@link Bitmap}
     */
    public void addImage(String name,Bitmap bitmap){
        imageDatabase.addImage(name, bitmap);
        config.setAugmentedImageDatabase(imageDatabase);
    }

    /**
     * 配置图片识别
     */
    public void configure(){
        // The session's own configuration, so what the view set stays.
        config = session.getConfig();
        config.setAugmentedImageDatabase(imageDatabase);
        config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);
        config.setFocusMode(Config.FocusMode.AUTO);
        session.configure(config);
    }

    private Bitmap loadBitmap(String imgName){
        Bitmap bitmap=null;
        try {
            InputStream inputStream = context.getAssets().open(imgName);
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            Log.e("ImageLoad", "IO Exception while loading", e);
        }
        return bitmap;
    }
}
