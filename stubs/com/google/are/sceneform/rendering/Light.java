// Stand-in for the forked scene-graph renderer's Light: nothing is lit, so no setting is kept.
package com.google.are.sceneform.rendering;

public class Light {
    public enum Type { POINT, DIRECTIONAL, SPOTLIGHT, FOCUSED_SPOTLIGHT }

    /**
     * The type is ignored and the light keeps no settings. In Sceneform the type and every setter
     * below shape the light that is drawn.
     */
    public static Builder builder(Type type) {
        return new Builder();
    }

    public void setColor(Color color) {
    }

    public void setColorTemperature(float colorTemperature) {
    }

    public void setIntensity(float intensity) {
    }

    public void setFalloffRadius(float falloffRadius) {
    }

    public void setInnerConeAngle(float innerConeAngle) {
    }

    public void setOuterConeAngle(float outerConeAngle) {
    }

    public static class Builder {

        public Builder setShadowCastingEnabled(boolean shadowCastingEnabled) {
            return this;
        }

        public Builder setColor(Color color) {
            return this;
        }

        public Builder setColorTemperature(float colorTemperature) {
            return this;
        }

        public Builder setIntensity(float intensity) {
            return this;
        }

        public Builder setFalloffRadius(float falloffRadius) {
            return this;
        }

        public Builder setInnerConeAngle(float innerConeAngle) {
            return this;
        }

        public Builder setOuterConeAngle(float outerConeAngle) {
            return this;
        }

        public Light build() {
            return new Light();
        }
    }
}
