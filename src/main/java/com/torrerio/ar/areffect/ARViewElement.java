/*
 * Shows an Android view in the scene: loadModel builds a ViewRenderable from a layout id or a View
 * asynchronously. setViewRenderable then stores it, sets its shadows, attaches it to the anchor
 * node and marks the element loaded. Until that callback runs, viewRenderable is null and getView
 * and the shadow methods throw NullPointerException.
 */
package com.torrerio.ar.areffect;

import android.content.Context;
import android.view.View;

import com.google.are.sceneform.AnchorNode;
import com.google.are.sceneform.rendering.ViewRenderable;

public class ARViewElement extends AREffectElement {
    private Context context;
    private ViewRenderable viewRenderable;

    public ARViewElement(Context context) {
        super(context);
        this.elementType = ElementType.ARVIEW;
        this.context = context;
    }

    @Override
    public void loadModel(int ResId) {
        setModelResId(ResId);
        // Returns at once; the renderable appears only when the build completes.
        ViewRenderable.builder()
                .setView(context, ResId)
                .build()
                .thenApply(this::setViewRenderable);
    }

    /**
     * 以集成为ViewRenderable的view加载模型
     */
    public void loadModel(View view) {
        // Unlike the resource variant, no model resource id is recorded.
        ViewRenderable.builder()
                .setView(context, view)
                .build()
                .thenApply(this::setViewRenderable);
    }

    /**
     * 获取ARView的view
     */
    public View getView() {
        return getViewRenderable().getView();
    }

    /**
     * 获取viewRenderable
     */
    public ViewRenderable getViewRenderable() {
        return viewRenderable;
    }

    /**
     * 设置ARView的viewRenderable
     */
    private ViewRenderable setViewRenderable(ViewRenderable viewRenderable) {
        this.viewRenderable = viewRenderable;
        // Loaded views cast no shadow but receive shadows, until the shadow setters change it.
        this.viewRenderable.setShadowCaster(false);
        this.viewRenderable.setShadowReceiver(true);
        //viewRenderable传递到AnchorNode里面去
        AnchorNode anchorNode = getAnchorNode();
        anchorNode.setRenderable(this.viewRenderable);
        setAnchorNode(anchorNode);
        //设置加载标志量为true
        setLoadFlag(true);
        //接收获得的viewRenderable对象
        this.viewRenderable = viewRenderable;
        // Returned because thenApply needs a value; the callers do not keep the resulting future.
        return viewRenderable;
    }

    /**
     * 设置实体是否投下阴影
     */
    @Override
    public void setShadowCaster(boolean caster) {
        this.viewRenderable.setShadowCaster(caster);
    }

    /**
     * 设置实体是否接受阴影
     */
    @Override
    public void setShadowReceiver(boolean receiver) {
        this.viewRenderable.setShadowReceiver(receiver);
    }

    /**
     * 返回实体是否投下阴影
     */
    @Override
    public boolean isShadowCaster() {
        return this.viewRenderable.isShadowCaster();
    }

    /**
     * 返回实体是否接受阴影
     */
    @Override
    public boolean isShdowReceiver() {
        return this.viewRenderable.isShadowReceiver();
    }
}
