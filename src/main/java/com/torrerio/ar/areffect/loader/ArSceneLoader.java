/*
 * Wraps one AREffectElement that holds a 3D scene inside an EffectView and forwards position,
 * rotation and uniform scale updates to it. The constructor creates that element and attaches it
 * under the view. Anchor nodes that callers put into the list from getAnchorNodeList are detached
 * from the element's anchor node by clear(). It also carries a storage path, which defaults to the
 * external storage root.
 */
package com.torrerio.ar.areffect.loader;

import android.content.Context;
import android.os.Environment;

import com.google.are.sceneform.AnchorNode;
import com.google.are.sceneform.math.Quaternion;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.AREffectElement;
import com.torrerio.ar.areffect.EffectView;

import java.util.ArrayList;
import java.util.List;

/**
 * Ar 场景加载者。
 * <p>
 * Ar 三维场景的加载辅助者类。
 * 模型加载的载体容器为 AREffectElement 类。
 * 需要为三维场景的 AREffectElement 设置位置、旋转角度及缩放系数来控制三维场景在AR视图中的效果。
 */
public class ArSceneLoader {
    /**
     * Ar 特效视图容器对象
     */
    private EffectView effectView;
    /**
     * 当前的 Ar 的模型元素
     */
    private AREffectElement sceneElement;
    /**
     * Ar 的场景锚点列表
     */
    private List<AnchorNode> anchorNodeList = new ArrayList<>();
    /**
     * Ar的三维场景所处的世界空间中的位置
     */
    private Point3D position;
    /**
     * Ar 的三维场景的旋转角度
     */
    private Quaternion rotation;
    /**
     * Ar 的三维场景的缩放程度
     */
    private float scale;
    /**
     * Android 上下文
     */
    private Context context;
    /**
     * Root path kept for callers; it starts as the external storage directory and can be replaced
     * through setAbsolutePath.
     */
    private String absolutePath;

    public ArSceneLoader(EffectView effectView) {
        this.effectView = effectView;
        this.context = effectView.getContext();
        absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The element is built with the view's own context and given the view as its parent before
        // any update method can reach it.
        sceneElement = new AREffectElement(context);
        sceneElement.setParentNode(effectView);
    }

    /**
     * 更新场景世界坐标
     *
     * @param position 世界坐标点
     */
    public void updateScenePosition(Point3D position) {
        this.position = position;
        sceneElement.setPosition(position);
    }

    /**
     * 更新场景旋转角度
     *
     * @param rotation 旋转角四元数
     */
    public void updateSceneRotation(Quaternion rotation) {
        this.rotation = rotation;
        sceneElement.setRotationAngleNoRepeat(rotation);
    }

    /**
     * 更新场景缩放系数
     *
     * @param scaleFactor 缩放系数
     */
    public void updateSceneScale(float scaleFactor) {
        this.scale = scaleFactor;
        // The single factor is copied onto x, y and z, so scaling is always uniform; for example,
        // 2 becomes {2, 2, 2}.
        sceneElement.setScaleFactor(new float[] {scaleFactor, scaleFactor, scaleFactor});
    }

    /**
     * 获取场景模型所在容器艺术特效元素。
     *
     * @return 返回场景模型所在容器艺术特效元素对象。
     */
    public AREffectElement getSceneElement() {
        return sceneElement;
    }

    /**
     * Detaches each listed node from the scene element's anchor node. The list keeps its entries,
     * so a second call walks the same nodes again.
     */
    private void removeAnchorNodes() {
        for (AnchorNode anchorNode : anchorNodeList) {
            sceneElement.getAnchorNode().removeChild(anchorNode);
        }
    }

    /**
     * 清空场景数据
     */
    public void clear() {
        removeAnchorNodes();
    }

    /**
     * Ar 的场景锚点列表
     *
     * @return 场景锚点列表
     */
    public List<AnchorNode> getAnchorNodeList() {
        // Returns the field itself, not a copy, so nodes added to it are the ones clear() later
        // detaches.
        return anchorNodeList;
    }

    public Context getContext() {
        return context;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }
}
