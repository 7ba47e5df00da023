/*
 * Holds the Android context and the AREffectElement that a preset's content is placed under. Given
 * an element, it reuses that element and takes its context; given an EffectView, it creates a new
 * element, parents it to the view at the origin and adds it to the view. Subclasses then read both
 * through the protected getters.
 */
package com.torrerio.ar.areffect.preset;

import android.content.Context;

import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.AREffectElement;
import com.torrerio.ar.areffect.EffectView;

/**
 * Ar特效预设的基类。
 */
abstract class EffectPresetBase {

    private Context context;
    private AREffectElement parentElement;

    /**
     * 设置父节点，用于将特效预设加入到具体的坐标系节点
     * @param parentNode 具体的AREffectElement
     */
    public void setParentNode(AREffectElement parentNode) {
        attachToElement(parentNode);
    }

    /**
     * 设置父节点，用于将特效预设加入到具体主画板AREffect
     * @param effectView 主画板
     */
    public void setParentNode(EffectView effectView) {
        attachToView(effectView);
    }

    /**
     * 创建一个新的父节点并将其添加到主画板中显示
     * @param view 主画板
     */
    private void attachToView(EffectView view) {
        context = view.getContext();
        // A new element is made on every call, so attaching to a view twice replaces the stored
        // parent; nothing here removes the earlier one from the view.
        parentElement = new AREffectElement(context);
        // 设置Node的父节点为View
        parentElement.setParentNode(view);
        parentElement.setRelativePosition(new Point3D(0.0F, 0.0F, 0.0F));
        view.addElement(parentElement);
    }

    /**
     * Reuses the given element as is; unlike attachToView, it adds nothing to any view.
     */
    private void attachToElement(AREffectElement element) {
        context = element.getContext();
        parentElement = element;
    }

    protected Context getContext() {
        return context;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    public AREffectElement getParentElement() {
        return parentElement;
    }

    protected void setParentElement(AREffectElement parentElement) {
        this.parentElement = parentElement;
    }

}
