// Stand-in for the forked scene-graph renderer's Light: keeps its type and settings; nothing is lit.
package com.google.are.sceneform.rendering;

public class Light {
    public enum Type { POINT, DIRECTIONAL, SPOTLIGHT, FOCUSED_SPOTLIGHT }

    private final Type type;
    private final boolean shadowCastingEnabled;
    private Color color;
    private float colorTemperature;
    private float intensity;
    private float falloffRadius;
    private float innerConeAngle;
    private float outerConeAngle;

    private Light(Builder builder) {
        type = builder.type;
        shadowCastingEnabled = builder.shadowCastingEnabled;
        color = builder.color;
        colorTemperature = builder.colorTemperature;
        intensity = builder.intensity;
        falloffRadius = builder.falloffRadius;
        innerConeAngle = builder.innerConeAngle;
        outerConeAngle = builder.outerConeAngle;
    }

    public static Builder builder(Type type) {
        return new Builder(type);
    }

    public Type getType() {
        return type;
    }

    public boolean isShadowCastingEnabled() {
        return shadowCastingEnabled;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public float getColorTemperature() {
        return colorTemperature;
    }

    public void setColorTemperature(float colorTemperature) {
        this.colorTemperature = colorTemperature;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getFalloffRadius() {
        return falloffRadius;
    }

    public void setFalloffRadius(float falloffRadius) {
        this.falloffRadius = falloffRadius;
    }

    public float getInnerConeAngle() {
        return innerConeAngle;
    }

    public void setInnerConeAngle(float innerConeAngle) {
        this.innerConeAngle = innerConeAngle;
    }

    public float getOuterConeAngle() {
        return outerConeAngle;
    }

    public void setOuterConeAngle(float outerConeAngle) {
        this.outerConeAngle = outerConeAngle;
    }

    public static class Builder {
        private final Type type;
        private boolean shadowCastingEnabled;
        private Color color = new Color();
        private float colorTemperature = 6500;
        private float intensity = 2500;
        private float falloffRadius = 10;
        private float innerConeAngle = 0.5f;
        private float outerConeAngle = 0.6f;

        private Builder(Type type) {
            this.type = type;
        }

        public Builder setShadowCastingEnabled(boolean shadowCastingEnabled) {
            this.shadowCastingEnabled = shadowCastingEnabled;
            return this;
        }

        public Builder setColor(Color color) {
            this.color = color;
            return this;
        }

        public Builder setColorTemperature(float colorTemperature) {
            this.colorTemperature = colorTemperature;
            return this;
        }

        public Builder setIntensity(float intensity) {
            this.intensity = intensity;
            return this;
        }

        public Builder setFalloffRadius(float falloffRadius) {
            this.falloffRadius = falloffRadius;
            return this;
        }

        public Builder setInnerConeAngle(float innerConeAngle) {
            this.innerConeAngle = innerConeAngle;
            return this;
        }

        public Builder setOuterConeAngle(float outerConeAngle) {
            this.outerConeAngle = outerConeAngle;
            return this;
        }

        public Light build() {
            return new Light(this);
        }
    }
}
