/*
 * Looks up the AR module's raw, layout and view resource ids by name once and hands them out
 * through a single shared instance. The first getInstance call builds the instance, and its
 * constructor runs every lookup in initResources. The plane texture is looked up again on each
 * getArPlaneTexture call, using the Context kept from that first call.
 */
package com.torrerio.ar.areffect.config;

import android.content.Context;

/** 设置资源 */
public class ResourceConfig {
    /**
     * Set by the first getInstance call whose construction succeeds; later calls return it and
     * ignore their Context argument.
     */
    private static ResourceConfig instance = null;

    private Context context;
    // Raw
    private int videoMaterialKey;
    // Layout
    private int arDefaultWebView;
    private int videoBackGroundView;

    // Widget
    private int arEffectWebViewDefault;
    private int arEffectWebViewBackBtn;
    private int arEffectWebViewForwardBtn;
    private int arEffectWebViewRefreshBtn;
    private int arEffectWebViewCloseBtn;
    private int arEffectWebViewHomeBtn;

    private ResourceConfig(Context context) {
        initResources(context);
    }

    /**
     * If any lookup in initResources finds no resource, its NullPointerException escapes here and
     * instance stays null, so the next call runs every lookup again.
     */
    public static ResourceConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceConfig(context);
        }
        return instance;
    }

    public int getVideoMaterialKey() {
        return videoMaterialKey;
    }

    public int getArDefaultWebView() {
        return arDefaultWebView;
    }

    public int getVideoBackGroundView() {
        return videoBackGroundView;
    }

    public int getArEffectWebViewDefault() {
        return arEffectWebViewDefault;
    }

    public int getArEffectWebViewBackBtn() {
        return arEffectWebViewBackBtn;
    }

    public int getArEffectWebViewForwardBtn() {
        return arEffectWebViewForwardBtn;
    }

    public int getArEffectWebViewRefreshBtn() {
        return arEffectWebViewRefreshBtn;
    }

    public int getArEffectWebViewCloseBtn() {
        return arEffectWebViewCloseBtn;
    }

    public int getArEffectWebViewHomeBtn() {
        return arEffectWebViewHomeBtn;
    }

    private void initResources(Context context) {
        // The Context is kept because getArPlaneTexture needs it for lookups made after
        // construction.
        this.context = context;
        // Raw
        videoMaterialKey = ResourceIdLookup.getRawResId(context, "supermap_key_video_material");

        // Layout
        videoBackGroundView = ResourceIdLookup.getLayoutResId(context, "ar_video_key_1920x1080");
        arDefaultWebView = ResourceIdLookup.getLayoutResId(context, "ar_web_view_default");

        // Widget
        arEffectWebViewDefault = ResourceIdLookup.getViewResId(context, "ar_effect_webView_default");
        arEffectWebViewBackBtn = ResourceIdLookup.getViewResId(context, "leftBtn");
        arEffectWebViewForwardBtn = ResourceIdLookup.getViewResId(context, "rightBtn");
        arEffectWebViewRefreshBtn = ResourceIdLookup.getViewResId(context, "refreshBtn");
        arEffectWebViewCloseBtn = ResourceIdLookup.getViewResId(context, "closeBtn");
        arEffectWebViewHomeBtn = ResourceIdLookup.getViewResId(context, "homeBtn");

    }

    /** 获取平面纹理资源id，不存在时返回null */
    public Integer getArPlaneTexture() {
        // A missing drawable makes the lookup throw NullPointerException, which becomes null so
        // that callers can treat the texture as optional.
        try {
            return ResourceIdLookup.getDrawableResId(context, "ar_imb_plane_texture");
        } catch (NullPointerException e) {
            return null;
        }
    }


}
