package com.torrerio.ar.areffect.preset;

import com.google.are.sceneform.rendering.Color;
import com.google.are.sceneform.rendering.Light;
import com.torrerio.ar.areffect.AREffectElement;
import com.torrerio.ar.areffect.EffectView;

/**
 * 灯光
 */
public class Lighting extends EffectPresetBase {

    /**
     * These fields are what the getters return. Each setter pushes its value to both the builder
     * and the live light.
     */
    private float falloffRadius = 10.0f;
    private boolean enableShadows = false;
    private float colorTemperature = 2000f;
    private float maxColorTemperature = 10000f;
    private float minColorTemperature = 1000f;
    private Color color = new Color(android.graphics.Color.WHITE);
    private float intensity = 2500f;

    private Light.Builder builder;
    private Light light;
    private float innerConeAngle = 0.5f;
    private float outerConeAngle = 0.6f;

    private Lighting.Type type;

    public Lighting(Lighting.Type type) {
        this.type = type;
        // The enum name is looked up in Light.Type, so every constant here must match one there by
        // name, or valueOf throws IllegalArgumentException.
        this.builder = Light.builder(Light.Type.valueOf(type.toString()));
        // Built at once so that setters work before a parent is attached.
        this.light = builder.build();
    }

    @Override
    public void setParentNode(AREffectElement parent) {
        super.setParentNode(parent);
        // Attaches the current light to the parent's anchor node; setEnableShadows reattaches it
        // after a rebuild.
        getParentElement().getAnchorNode().setLight(light);
    }

    @Override
    public void setParentNode(EffectView parent) {
        super.setParentNode(parent);
        getParentElement().getAnchorNode().setLight(light);
    }

    /**
     * 获取光源照射被照射物体的最大距离，以米为单位。默认值为10。
     * @return 光源照射被照射物体的最大距离，以米为单位。
     */
    public float getFalloffRadius()
    {
        return falloffRadius;
    }

    /**
     * 设置光源照射被照射物体的最大距离，以米为单位。默认值为10。
     * @param falloffRadius 光源照射被照射物体的最大距离，以米为单位。
     * @return 光照
     */
    public Lighting setFalloffRadius(float falloffRadius)
    {
        this.falloffRadius = falloffRadius;
        // The builder keeps the value too, so a rebuild in setEnableShadows does not lose it.
        this.builder.setFalloffRadius(this.falloffRadius);
        this.light.setFalloffRadius(this.falloffRadius);
        return this;
    }

    /**
     * 是否开启动态阴影.
     * @return
     */
    public boolean isEnableShadows()
    {
        return enableShadows;
    }

    /**
     * 设置是否开启动态阴影.
     * @param enableShadows
     * @return 灯光
     */
    public Lighting setEnableShadows(boolean enableShadows)
    {
        this.enableShadows = enableShadows;
        this.builder.setShadowCastingEnabled(enableShadows);
        // 阴影设置需重新构建灯光
        this.light = this.builder.build();
        // The rebuilt light is a new object and must replace the old one on the node. Before
        // setParentNode, that attaches it.
        if (getParentElement() != null)
            getParentElement().getAnchorNode().setLight(this.light);
        return this;
    }

    /**
     * 获取灯光的颜色温度，以开尔文为单位。默认值为2000
     * @return
     */
    public float getColorTemperature()
    {
        return colorTemperature;
    }

    /**
     * 设置灯光的颜色温度，以开尔文为单位，取值范围为1000~10000。默认值为2000
     * @param colorTemperature
     * @return 灯光
     */
    public Lighting setColorTemperature(float colorTemperature)
    {
        // Clamped to the range 1000 to 10000: 500 becomes 1000 and 12000 becomes 10000.
        if(colorTemperature<minColorTemperature)
        {
            colorTemperature = minColorTemperature;
        }
        else if(colorTemperature>maxColorTemperature)
        {
            colorTemperature = maxColorTemperature;
        }
        this.colorTemperature = colorTemperature;
        this.builder.setColorTemperature(this.colorTemperature);
        this.light.setColorTemperature(this.colorTemperature);
        return this;
    }

    /**
     * 获取灯光颜色。
     *  RGB 分量值分别为颜色数组的第 1 ~ 3 位数，例如 color[0] 为灯光颜色的 Red 值。
     *  颜色数组的第四位数是 Alpha。
     * @return 灯光颜色
     */
    public float[] getColor()
    {
        // A new array on each call, so editing it does not change the light.
        return new float[] {color.r,color.g,color.b,color.a};
    }

    /**
     * 设置灯光颜色。
     * @param colorString 灯光颜色
     * @return 灯光
     */
    public Lighting setColor(String colorString)
    {
        // Android's parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
        // IllegalArgumentException on strings it cannot parse.
        this.color = new Color(android.graphics.Color.parseColor(colorString));
        this.builder.setColor(color);
        this.light.setColor(color);
        return this;
    }
    /**
     * 设置灯光颜色。
     * @param red
     * @param green
     * @param blue
     * @param alpha
     * @return 灯光
     */

    public Lighting setColor(float red, float green, float blue, float alpha)
    {
        this.color = new Color(red,green,blue,alpha);
        this.builder.setColor(color);
        this.light.setColor(color);
        return this;
    }

    /**
     * 获取灯光强度。
     * @return 灯光强度
     */
    public float getIntensity()
    {
        return intensity;
    }

    /**
     * 设置灯光强度。
     * @param intensity
     * @return 灯光
     */
    public Lighting setIntensity(float intensity)
    {
        this.intensity = intensity;
        this.builder.setIntensity(this.intensity);
        this.light.setIntensity(this.intensity);
        return this;
    }


    /**
     * 灯光的类型包括：点光源、方向光、聚光灯、聚焦聚光灯
     */
    public enum Type {
        /**
         * 点光源
         */
        POINT,
        /**
         * 方向光
         */
        DIRECTIONAL,
        /**
         * 聚光灯
         */
        SPOTLIGHT,
        /**
         * 聚焦聚光灯
         */
        FOCUSED_SPOTLIGHT
    }

    /**
     *  获取 SPOTLIGHT 和 FOCUSED_SPOTLIGHT 类型的聚光灯内角。
     * @return
     */
    public float getInnerConeAngle()
    {
        return innerConeAngle;
    }

    /**
     * 设置 SPOTLIGHT 和 FOCUSED_SPOTLIGHT 类型的聚光灯内角。
     * @param innerConeAngle
     * @return 灯光
     */
    public Lighting setInnerConeAngle(float innerConeAngle)
    {
        this.innerConeAngle = innerConeAngle;
        this.builder.setInnerConeAngle(this.innerConeAngle);
        this.light.setInnerConeAngle(this.innerConeAngle);
        return this;
    }

    /**
     *  获取 SPOTLIGHT 和 FOCUSED_SPOTLIGHT 类型的聚光灯外角。
     * @return
     */
    public float getOuterConeAngle()
    {
        return this.outerConeAngle;
    }

    /**
     * 设置SPOTLIGHT 和 FOCUSED_SPOTLIGHT 类型的聚光灯外角。
     * @param outerConeAngle
     * @return 灯光
     */
    public Lighting setOuterConeAngle(float outerConeAngle)
    {
        this.outerConeAngle = outerConeAngle;
        this.builder.setOuterConeAngle(this.outerConeAngle);
        this.light.setOuterConeAngle(this.outerConeAngle);
        return this;
    }
}
