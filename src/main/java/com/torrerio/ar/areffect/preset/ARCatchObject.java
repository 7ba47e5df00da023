/*
 * Holds the result of one hit test against AR content: what was hit, where, how far along the ray
 * and with which rotation. The getters are public but the setters are package-private, so only
 * code in the preset package fills an instance in.
 */
package com.torrerio.ar.areffect.preset;

import com.google.are.sceneform.math.Quaternion;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.AREffectElement;

/**
 * AR 模型命中结果信息
 */
public class ARCatchObject {
    /**
     * Tells whether arGeometry or arElement describes the hit. It is set separately through
     * setType, and this class does not tie it to which of the two fields is non-null.
     */
    public enum Type {
        GEOMETRY,
        ELEMENT
    }

    /**
     * 命中的高级对象
     */
    private ARGeometry arGeometry;
    /**
     * 命中的艺术特效元素对象
     */
    private AREffectElement arElement;

    /**
     * 命中的几何对象具体的点的索引信息
     */
    private Integer[] caughtPointIndex = new Integer[3];
    /**
     * 命中的类型，艺术特效元素对象或者高级对象
     */
    private Type type;
    /**
     * 命中的空间位置
     */
    private Point3D resultPoint;
    /**
     * 射出的射线长度
     */
    private float hitDistance = 9999;

    /**
     * Starts as a new Quaternion rather than null, so getRotation returns an object even when
     * setRotation never ran.
     */
    private Quaternion rotation = new Quaternion();

    public Point3D getResultPoint() {
        return resultPoint;
    }

    void setResultPoint(Point3D resultPoint) {
        this.resultPoint = resultPoint;
    }

    /**
     * 获取命中的高级对象。
     *
     * @return 命中的高级对象。
     */
    public ARGeometry getArGeometry() {
        return arGeometry;
    }

    void setArGeometry(ARGeometry arGeometry) {
        this.arGeometry = arGeometry;
    }

    /**
     * 获取命中的 EffectElement 对象。
     *
     * @return 命中的 EffectElement 对象。
     */
    public AREffectElement getArElement() {
        return arElement;
    }

    void setArElement(AREffectElement arElement) {
        this.arElement = arElement;
    }

    /**
     * 获取命中的几何对象具体的点的索引信息。
     *
     * @return 命中的几何对象具体的点的索引信息。
     */
    public Integer[] getCaughtPointIndex() {
        return caughtPointIndex;
    }

    /**
     * Replaces the array reference, so the default three-slot array of nulls is dropped and the
     * stored length is whatever the caller passes.
     */
    void setCaughtPointIndex(Integer[] caughtPointIndex) {
        this.caughtPointIndex = caughtPointIndex;
    }

    /**
     * 获取命中的类型，艺术特效元素对象或者高级对象。
     *
     * @return 命中的类型，艺术特效元素对象或者高级对象。
     */
    public Type getType() {
        return type;
    }

    void setType(Type type) {
        this.type = type;
    }

    /**
     * 获取射出射线的长度。
     *
     * @return 射出射线的长度
     */
    public float getHitDistance() {
        return hitDistance;
    }

    /**
     * Until this is called, hitDistance keeps its initial 9999.
     */
    void setHitDistance(float hitDistance) {
        this.hitDistance = hitDistance;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    void setRotation(Quaternion rotation) {
        this.rotation = rotation;
    }
}
