/*
 * Holds the material and shadow settings for drawn shapes as a mutable bean. Each setter returns
 * this, so calls can be chained, as in new ShapeStyle().setColor(...).setMetallic(...). Shadows
 * are off and metallic, roughness and reflectance start at 0.
 */
package com.torrerio.ar.areffect.preset;

import com.google.are.sceneform.rendering.Color;

/**
 * 基础绘图样式
 */
public class ShapeStyle {
    /**
     * Defaults to 0 until setRadius is called.
     */
    private float radius;
    /**
     * Null until one of the setColor overloads runs.
     */
    private Color color;
    private boolean shadowReceiver = false;
    private boolean shadowCaster = false;
    private float metallic = 0; // 金属光泽
    private float roughness = 0;
    private float reflectance = 0;
    /**
     * Default RGBA of (0, 0.66, 0.85), half transparent.
     */
    private Color selectedColor = new Color(0, 0.66f, 0.85f, 0.5f);

    /**
     * Stored and returned unchanged; 0 until set.
     */
    private int textureMap; // 材质图

    public float getRadius() {
        return radius;
    }

    public ShapeStyle setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public Color getColor() {
        return color;
    }

    public ShapeStyle setColor(Color color) {
        this.color = color;
        return this;
    }

    public ShapeStyle setColor(float r, float g, float b, float alpha) {
        // Builds a new Color each call, replacing any earlier one.
        this.color = new Color(r, g, b, alpha);
        return this;
    }

    public boolean isShadowReceiver() {
        return shadowReceiver;
    }

    public ShapeStyle setShadowReceiver(boolean shadowReceiver) {
        this.shadowReceiver = shadowReceiver;
        return this;
    }

    public boolean isShadowCaster() {
        return shadowCaster;
    }

    public ShapeStyle setShadowCaster(boolean shadowCaster) {
        this.shadowCaster = shadowCaster;
        return this;
    }

    public float getMetallic() {
        return metallic;
    }

    public ShapeStyle setMetallic(float metallic) {
        this.metallic = metallic;
        return this;
    }

    public float getRoughness() {
        return roughness;
    }

    public ShapeStyle setRoughness(float roughness) {
        this.roughness = roughness;
        return this;
    }

    public float getReflectance() {
        return reflectance;
    }

    public ShapeStyle setReflectance(float reflectance) {
        this.reflectance = reflectance;
        return this;
    }

    public Color getSelectedColor() {
        return selectedColor;
    }

    public ShapeStyle setSelectedColor(Color selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    public int getTextureMap() {
        return textureMap;
    }

    public ShapeStyle setTextureMap(int textureMap) {
        this.textureMap = textureMap;
        return this;
    }
}
